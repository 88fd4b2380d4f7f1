// Stand-in for Sable's ServerSubLevelContainer: assembles world blocks into sub-levels and runs
// their physics step. The step has gravity and the block entities' own forces; bodies do not
// collide with terrain or each other here.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class ServerSubLevelContainer extends SubLevelContainer {
    /** Plots lie side by side far out along +X and +Z, each PLOT_SPACING blocks wide. */
    private static final int PLOT_ORIGIN = 1_000_000;
    private static final int PLOT_SPACING = 512;
    private static final double GRAVITY = 9.81;
    private final ServerLevel level;
    private final Map<Entity, SubLevel> tracking = new HashMap<>();

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    /**
     * Moves the blocks into a new plot, carrying their block entity data, and places the new
     * sub-level where they stood. Listeners hear of each block before and after the move.
     */
    public ServerSubLevel assemble(Collection<BlockPos> blocks) {
        int minX = blocks.stream().mapToInt(BlockPos::getX).min().orElseThrow();
        int minZ = blocks.stream().mapToInt(BlockPos::getZ).min().orElseThrow();
        int dx = PLOT_ORIGIN + subLevels.size() * PLOT_SPACING - minX;
        int dz = PLOT_ORIGIN - minZ;
        Map<BlockPos, BlockState> states = new HashMap<>();
        Map<BlockPos, CompoundTag> data = new HashMap<>();
        for (BlockPos from : blocks) {
            BlockState state = level.getBlockState(from);
            states.put(from, state);
            if (state.getBlock() instanceof BlockSubLevelAssemblyListener listener) {
                listener.beforeMove(level, level, state, from, from.offset(dx, 0, dz));
            }
        }
        BoundingBox3i bounds = null;
        for (BlockPos from : blocks) {
            BlockEntity blockEntity = level.getBlockEntity(from);
            if (blockEntity != null) data.put(from, blockEntity.saveWithoutMetadata(level.registryAccess()));
            // The block entity goes first, so the old block's removal drops and detaches nothing.
            level.removeBlockEntity(from);
            level.setBlock(from, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_MOVE_BY_PISTON);
        }
        for (BlockPos from : blocks) {
            BlockPos to = from.offset(dx, 0, dz);
            level.setBlock(to, states.get(from), 0);
            BlockEntity moved = level.getBlockEntity(to);
            if (moved != null && data.containsKey(from)) moved.loadWithComponents(data.get(from), level.registryAccess());
            level.sendBlockUpdated(to, Blocks.AIR.defaultBlockState(), states.get(from), Block.UPDATE_CLIENTS);
            bounds = bounds == null ? new BoundingBox3i(to.getX(), to.getY(), to.getZ(), to.getX(), to.getY(), to.getZ())
                    : bounds.expandTo(to.getX(), to.getY(), to.getZ());
        }
        Pose3d pose = new Pose3d();
        ServerSubLevel subLevel = new ServerSubLevel(UUID.randomUUID(), level, bounds, pose);
        subLevel.updateMass();
        Vector3d center = new Vector3d(subLevel.getMassTracker().getCenterOfMass());
        pose.rotationPoint().set(center);
        pose.position().set(center.x - dx, center.y, center.z - dz);
        subLevels.add(subLevel);
        for (BlockPos from : blocks) {
            if (states.get(from).getBlock() instanceof BlockSubLevelAssemblyListener listener) {
                listener.afterMove(level, level, states.get(from), from, from.offset(dx, 0, dz));
            }
        }
        return subLevel;
    }

    /** The sub-level an entity stood on at the last physics step. */
    public SubLevel trackedBy(Entity entity) {
        return tracking.get(entity);
    }

    /**
     * One physics step: each acting block entity, then gravity, then the pose moves by the body's
     * velocities. Entities standing on a sub-level ride along with it.
     */
    public void physicsTick(double dt) {
        tracking.clear();
        for (Entity entity : level.getAllEntities()) {
            SubLevel below = standingOn(entity);
            if (below != null) tracking.put(entity, below);
        }
        for (SubLevel subLevel : getAllSubLevels()) {
            if (!(subLevel instanceof ServerSubLevel body)) continue;
            body.updateMass();
            if (body.getMassTracker().isInvalid()) continue;
            Pose3d before = new Pose3d(body.logicalPose());
            RigidBodyHandle handle = RigidBodyHandle.of(body);
            for (BlockEntitySubLevelActor actor : body.getPlot().getBlockEntityActors()) actor.sable$physicsTick(body, handle, dt);
            body.linearVelocity.y -= GRAVITY * dt;
            Pose3d pose = body.logicalPose();
            pose.position().fma(dt, body.linearVelocity);
            double spin = body.angularVelocity.length();
            if (spin > 1.0E-9) {
                Vector3d axis = new Vector3d(body.angularVelocity).div(spin);
                pose.orientation().set(new Quaterniond().rotationAxis(spin * dt, axis.x, axis.y, axis.z).mul(pose.orientation()).normalize());
            }
            for (var ridden : new ArrayList<>(tracking.entrySet())) {
                if (ridden.getValue() != body) continue;
                Entity entity = ridden.getKey();
                entity.setPos(pose.transformPosition(before.transformPositionInverse(entity.position())));
            }
        }
    }

    private SubLevel standingOn(Entity entity) {
        if (entity.isRemoved()) return null;
        Vec3 feet = entity.position();
        BlockHitResult below = level.clip(new ClipContext(feet.add(0.0, 0.05, 0.0), feet.add(0.0, -0.2, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.of(entity)));
        if (below.getType() != HitResult.Type.BLOCK) return null;
        for (SubLevel subLevel : getAllSubLevels()) if (subLevel.getPlot().contains(below.getBlockPos())) return subLevel;
        return null;
    }
}
