// Stand-in for Sable's SubLevel: a body of blocks that stand in a plot of the same level, placed in
// the world by its pose (world = position + orientation * ((local - rotationPoint) * scale)).
package dev.ryanhcode.sable.sublevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class SubLevel {
    private final UUID id;
    private final Level level;
    private final Plot plot;
    private final Pose3d pose;

    protected SubLevel(UUID id, Level level, BoundingBox3i bounds, Pose3d pose) {
        this.id = id;
        this.level = level;
        this.plot = new Plot(bounds);
        this.pose = pose;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public Plot getPlot() {
        return plot;
    }

    /** Nothing disassembles a sub-level in the stand-in, so none is ever removed. */
    public boolean isRemoved() {
        return false;
    }

    /** The plot's bounds placed in the world by the pose. */
    public BoundingBox3d worldBounds() {
        return new BoundingBox3d(plot.getBoundingBox().toAABB()).transform(pose);
    }

    public final class Plot {
        private final BoundingBox3i bounds;

        Plot(BoundingBox3i bounds) {
            this.bounds = bounds;
        }

        public BoundingBox3i getBoundingBox() {
            return bounds;
        }

        public boolean contains(BlockPos pos) {
            return bounds.contains(pos.getX(), pos.getY(), pos.getZ());
        }

        /** The plot's acting block entities, in block order. */
        public List<BlockEntitySubLevelActor> getBlockEntityActors() {
            List<BlockEntitySubLevelActor> actors = new ArrayList<>();
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(bounds.minX, bounds.minY, bounds.minZ),
                    new BlockPos(bounds.maxX, bounds.maxY, bounds.maxZ))) {
                if (level.getBlockEntity(pos) instanceof BlockEntitySubLevelActor actor) actors.add(actor);
            }
            return actors;
        }
    }
}
