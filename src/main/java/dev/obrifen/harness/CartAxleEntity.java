/*
 * Holds an axle's wheel item, its geometry and whether the item may be handed back; replaceWheel
 * saves these and syncs them to clients. On the server, the first wheeled axle in a plot collects
 * every wheeled axle each physics tick and passes them to the controlling hitch, or to CartMotion
 * with no input. On the client, tickRotation turns the rolling of the wheel centre into a spin
 * angle that angle interpolates.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class CartAxleEntity extends BlockEntity implements BlockEntitySubLevelActor {
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    private ItemStack stack = ItemStack.EMPTY;
    /**
     * Geometry cached from stack; replaceWheel, dropWheel and loadAdditional keep the two in step.
     */
    private CartWheels.Geometry wheel;
    /**
     * False for wheels fitted in creative mode, which were never taken from an inventory.
     */
    private boolean returnWheel;
    /**
     * Client spin state: the last world-space wheel centre (null when unknown) and the angles in
     * radians.
     */
    private Vec3 previousCenter;
    private float previousAngle;
    private float angle;

    CartAxleEntity(BlockPos pos, BlockState state) {
        super(CartWheels.AXLE_ENTITY.get(), pos, state);
    }

    CartWheels.Geometry wheel() {
        return wheel;
    }

    ItemStack wheelStack() {
        return stack;
    }

    /**
     * Returns the outgoing stack only when it was returnable, else EMPTY, so callers can give back
     * the result unconditionally.
     */
    ItemStack replaceWheel(ItemStack item, boolean shouldReturn) {
        ItemStack previous = returnWheel ? stack : ItemStack.EMPTY;
        stack = item;
        wheel = CartWheels.geometry(item);
        returnWheel = shouldReturn;
        changed();
        return previous;
    }

    ItemStack removeWheel() {
        return replaceWheel(ItemStack.EMPTY, false);
    }

    /**
     * Pops a returnable wheel at the block centre projected out of the plot, where the cart is
     * seen.
     */
    void dropWheel() {
        if (stack.isEmpty()) {
            return;
        }
        ItemStack wheel = returnWheel ? stack : ItemStack.EMPTY;
        stack = ItemStack.EMPTY;
        this.wheel = null;
        returnWheel = false;
        if (!wheel.isEmpty()) {
            Vec3 position = Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(worldPosition));
            Block.popResource(level, BlockPos.containing(position), wheel);
        }
    }

    /**
     * UPDATE_CLIENTS makes the server send getUpdatePacket to watching clients, which then reload
     * the wheel.
     */
    private void changed() {
        setChanged();
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    Direction facing() {
        return getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    /** Wheel center in plot coordinates: the mount position, shifted along the axle by the wheel's depth. */
    Vec3 localWheelCenter(CartWheels.Geometry wheel) {
        // Example: width 0.5 gives depth -0.15625, moving the centre 0.15625 against the facing,
        // toward the stub's base.
        double depth = -0.40625 + wheel.width() * 0.5;
        return Vec3.atCenterOf(worldPosition).add(CartAxleBlock.mountOffset(getBlockState()))
                .add(localAxle().scale(depth));
    }

    private Vec3 localAxle() {
        return Vec3.atLowerCornerOf(facing().getNormal());
    }

    AABB localWheelBounds(CartWheels.Geometry wheel) {
        Vec3 axis = localAxle();
        Vec3 center = localWheelCenter(wheel);
        // Width/2 along the axle, radius across it and vertically; facing NORTH gives x = radius
        // and z = width/2.
        double x = axis.x == 0.0 ? wheel.radius() : wheel.width() / 2.0;
        double z = axis.z == 0.0 ? wheel.radius() : wheel.width() / 2.0;
        return new AABB(center.subtract(x, wheel.radius(), z), center.add(x, wheel.radius(), z));
    }

    static boolean hasWheels(ServerSubLevel plot) {
        for (BlockEntitySubLevelActor actor : plot.getPlot().getBlockEntityActors()) {
            if (actor instanceof CartAxleEntity axle && axle.wheel() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sable$physicsTick(ServerSubLevel plot, RigidBodyHandle body, double dt) {
        if (dt <= 0.0 || wheel() == null || plot.getMassTracker().isInvalid()) {
            return;
        }
        // Only the first wheeled axle in the plot runs the cart, once for all of its axles.
        List<CartAxleEntity> axles = null;
        for (BlockEntitySubLevelActor actor : plot.getPlot().getBlockEntityActors()) {
            if (actor instanceof CartAxleEntity axle && axle.wheel() != null) {
                if (axles == null) {
                    if (axle != this) {
                        return;
                    }
                    axles = new ArrayList<>();
                }
                axles.add(axle);
            }
        }
        // Still null only if this axle is not among the plot's actors.
        if (axles == null) {
            return;
        }
        // Without a hitch, forward is the clockwise neighbour of this axle's facing, which runs
        // across the axle.
        HitchEntity hitch = HitchEntity.controllingHitch(plot);
        if (hitch != null) {
            hitch.applyCartPhysics(plot, body, axles, dt);
        } else {
            // No hitch: tick the cart without any input.
            CartMotion.tick(plot, body, facing().getClockWise(), axles,
                    0.0, 0.0, 0.0, false, false, false, dt);
        }
    }

    void tickRotation() {
        CartWheels.Geometry wheel = wheel();
        SubLevel plot = Sable.HELPER.getContaining(this);
        previousAngle = angle;
        if (wheel == null || plot == null) {
            previousCenter = null;
            return;
        }
        Pose3d pose = plot.logicalPose();
        Vec3 axis = pose.transformNormal(localAxle()).normalize();
        Vec3 center = pose.transformPosition(localWheelCenter(wheel));
        // Moves of 2 blocks or more in one tick count as jumps and add no spin.
        if (previousCenter != null && center.distanceToSqr(previousCenter) < 4.0) {
            // Only motion along axis × up, the horizontal rolling direction, counts; arc length
            // over radius gives radians, so 0.1 travelled at radius 0.5 adds 0.2.
            double travel = center.subtract(previousCenter).dot(axis.cross(UP).normalize());
            angle += (float) (travel / wheel.radius());
            // Shifting previousAngle by the same 2π keeps the interpolation continuous.
            if (Math.abs(angle) > Math.PI * 2.0) {
                float wrap = Math.copySign((float) (Math.PI * 2.0), angle);
                angle -= wrap;
                previousAngle -= wrap;
            }
        }
        previousCenter = center;
    }

    float angle(float partialTick) {
        return previousAngle + (angle - previousAngle) * partialTick;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Without a Wheel tag, loadAdditional reads an empty compound that parseOptional turns
        // into EMPTY.
        if (!stack.isEmpty()) {
            tag.put("Wheel", stack.save(registries));
        }
        tag.putBoolean("ReturnWheel", returnWheel);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stack = ItemStack.parseOptional(registries, tag.getCompound("Wheel"));
        wheel = CartWheels.geometry(stack);
        returnWheel = tag.getBoolean("ReturnWheel");
        // Forgetting the centre stops the gap across a load from being counted as rolling.
        previousCenter = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create uses getUpdateTag, so the packet carries the full saved data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
