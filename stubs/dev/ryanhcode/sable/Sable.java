// Stand-in for Sable's entry point: HELPER finds sub-levels and maps plot positions to the world.
package dev.ryanhcode.sable;

import java.util.List;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final Helper HELPER = new Helper();

    public static final class Helper {
        private Helper() {
        }

        public SubLevel getContaining(BlockEntity blockEntity) {
            return blockEntity.getLevel() == null ? null : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
        }

        /** The sub-level whose plot holds this block position, or null for the level's own blocks. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            for (SubLevel subLevel : container.getAllSubLevels()) if (subLevel.getPlot().contains(pos)) return subLevel;
            return null;
        }

        /** A point inside a plot, placed in the world; other points are already there. */
        public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
            SubLevel subLevel = getContaining(level, BlockPos.containing(point));
            return subLevel == null ? point : subLevel.logicalPose().transformPosition(point);
        }

        public List<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            return container == null ? List.of() : container.queryIntersecting(box);
        }

        /** The sub-level the entity rides or stands on, as of the last physics step. */
        public SubLevel getTrackingOrVehicleSubLevel(Entity entity) {
            return SubLevelContainer.getContainer(entity.level()) instanceof ServerSubLevelContainer server
                    ? server.trackedBy(entity) : null;
        }
    }
}
