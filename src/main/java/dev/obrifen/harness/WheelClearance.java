/*
 * Decides whether a wheel about to go on a cart axle would collide with a wheel already installed
 * on another axle. The candidate tread is built once in level space. It is then checked against
 * axles in its own plot, against level block entities in a cube around it, and against axles in
 * every other plot whose posed bounds reach that cube, stopping at the first overlap. Each check
 * goes through Tread.intersects, which rejects on bounding spheres and then picks a parallel,
 * perpendicular or general tilted test by how the two axes line up.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Whether a wheel would overlap the wheel of another cart axle, in the same
 * plot, in the level itself, or in a nearby plot.
 */
final class WheelClearance {

    /**
     * Shrinks every overlap threshold slightly, so treads that only touch count as clear.
     */
    private static final double EPSILON = 1.0E-6;

    /** Extra search margin around the tread when looking for neighbouring axles. */
    private static final double NEIGHBOR_REACH = 3.7;

    private WheelClearance() {
    }

    /**
     * Whether the given wheel on this axle would overlap another axle's
     * installed wheel. Treads are compared in level space, with plot
     * positions transformed by their plot's pose.
     */
    static boolean obstructed(
        final Level level,
        final CartAxleEntity axle,
        final CartWheels.Geometry wheel
    ) {
        final SubLevel plot = Sable.HELPER.getContaining(axle);
        final Tread candidate = WheelClearance.tread(axle, wheel, plot);
        // The own plot is searched here because the plot loop below skips it.
        if (plot != null && WheelClearance.overlapsInPlot(candidate, axle, plot)) {
            return true;
        }
        // The cube side covers the candidate's bounding sphere plus the margin on each side. For a
        // radius of 0.5 and a half width of 0.25 the reach is about 0.559, giving a side of about
        // 8.52.
        final double diameter = 2.0 * (candidate.reach() + WheelClearance.NEIGHBOR_REACH);
        final AABB nearby = AABB.ofSize(candidate.center(), diameter, diameter, diameter);
        for (final BlockPos pos : BlockPos.betweenClosed(
            BlockPos.containing(nearby.minX, nearby.minY, nearby.minZ),
            BlockPos.containing(nearby.maxX, nearby.maxY, nearby.maxZ)
        )) {
            // Positions in unloaded chunks are skipped before their block entity is read.
            if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos) instanceof final CartAxleEntity other)) {
                continue;
            }
            // Axles inside any plot are left to the plot checks, which place them with their
            // plot's pose. The null plot passed to tread below holds because these axles lie in no
            // plot.
            if (other == axle || Sable.HELPER.getContaining(other) != null) {
                continue;
            }
            final CartWheels.Geometry installed = other.wheel();
            if (installed != null && candidate.intersects(WheelClearance.tread(other, installed, null))) {
                return true;
            }
        }
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null) {
            final BoundingBox3d search = new BoundingBox3d(nearby);
            // Removed plots, and plots whose box moved by its logical pose misses the search cube,
            // are skipped before their actors are walked.
            for (final SubLevel neighbor : container.getAllSubLevels()) {
                if (
                    neighbor == plot
                        || neighbor.isRemoved()
                        || !new BoundingBox3d(neighbor.getPlot().getBoundingBox().toAABB())
                            .transform(neighbor.logicalPose())
                            .intersects(search)
                ) {
                    continue;
                }
                if (WheelClearance.overlapsInPlot(candidate, axle, neighbor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether any other live axle's wheel in the plot overlaps the candidate. */
    private static boolean overlapsInPlot(
        final Tread candidate,
        final CartAxleEntity self,
        final SubLevel plot
    ) {
        for (final BlockEntitySubLevelActor actor : plot.getPlot().getBlockEntityActors()) {
            // Non-axle actors, the candidate's own axle and removed axles are skipped, so an axle
            // never blocks its own wheel.
            if (!(actor instanceof final CartAxleEntity other) || other == self || other.isRemoved()) {
                continue;
            }
            final CartWheels.Geometry wheel = other.wheel();
            if (wheel != null && candidate.intersects(WheelClearance.tread(other, wheel, plot))) {
                return true;
            }
        }
        return false;
    }

    private static Tread tread(
        final CartAxleEntity axle,
        final CartWheels.Geometry wheel,
        final SubLevel plot
    ) {
        Vec3 center = axle.localWheelCenter(wheel);
        // The axis is the axle's facing normal, a unit vector in local space. For a posed plot it
        // is rotated and normalised again.
        Vec3 axis = Vec3.atLowerCornerOf(axle.facing().getNormal());
        if (plot != null) {
            center = plot.logicalPose().transformPosition(center);
            axis = plot.logicalPose().transformNormal(axis).normalize();
        }
        return new Tread(center, axis, wheel.radius(), wheel.width() / 2.0);
    }

    /** A solid circle of tyre swept by the axle through its whole width. */
    record Tread(Vec3 center, Vec3 axis, double radius, double halfWidth) {

        /**
         * Radius of the sphere bounding the tread, from its centre to a rim corner: hypot(0.5,
         * 0.25) is about 0.559.
         */
        double reach() {
            return Math.hypot(this.radius, this.halfWidth);
        }

        boolean intersects(final Tread other) {
            final Vec3 delta = other.center.subtract(this.center);
            final double reach = this.reach() + other.reach();
            if (delta.lengthSqr() >= reach * reach) {
                return false;
            }
            // The absolute cosine between the axes chooses the test: near 1 for parallel, near 0
            // for perpendicular.
            final double alignment = Math.abs(this.axis.dot(other.axis));
            final double axialGap = delta.dot(this.axis);
            if (alignment > 0.999999) {
                // Parallel treads overlap only if they overlap both along the shared axis and
                // across it.
                final double radialGap = delta.subtract(this.axis.scale(axialGap)).length();
                return Math.abs(axialGap) < this.halfWidth + other.halfWidth - EPSILON
                    && radialGap < this.radius + other.radius - EPSILON;
            }
            if (alignment < EPSILON) {
                // Each clip is how far one disc's centre lies outside the other tread's slab along
                // the other axis. A disc reaches into that slab only if its clip is below its
                // radius, and there its half-chord is sqrt(r² − clip²).
                final double clipThis = Math.max(0.0, Math.abs(delta.dot(other.axis)) - other.halfWidth);
                final double clipOther = Math.max(0.0, Math.abs(axialGap) - this.halfWidth);
                if (clipThis >= this.radius - EPSILON || clipOther >= other.radius - EPSILON) {
                    return false;
                }
                final double span = Math.sqrt(this.radius * this.radius - clipThis * clipThis)
                    + Math.sqrt(other.radius * other.radius - clipOther * clipOther);
                // The treads overlap when the offset along the direction perpendicular to both
                // axes is less than the two half-chords combined.
                final double lineGap = Math.abs(delta.dot(this.axis.cross(other.axis)));
                return lineGap < span - EPSILON;
            }

            return this.intersectsTilted(other, delta);
        }

        /** Separating-axis test over sampled directions of both treads. */
        private boolean intersectsTilted(final Tread other, final Vec3 delta) {
            // Directions come from both treads: each axis, its sampled in-plane directions, and
            // every pairwise cross product.
            final Vec3[] axes = testAxes(this.axis);
            final Vec3[] otherAxes = testAxes(other.axis);
            for (final Vec3 direction : axes) {
                if (this.separated(other, delta, direction)) {
                    return false;
                }
            }
            for (final Vec3 direction : otherAxes) {
                if (this.separated(other, delta, direction)) {
                    return false;
                }
            }
            for (final Vec3 a : axes) {
                for (final Vec3 b : otherAxes) {
                    final Vec3 direction = a.cross(b);
                    // Near-parallel pairs give a cross product too short to normalise and are
                    // skipped.
                    if (direction.lengthSqr() > 1.0E-12 && this.separated(other, delta, direction.normalize())) {
                        return false;
                    }
                }
            }

            // True means none of the finite set of tried directions separated the treads.
            return true;
        }

        private boolean separated(final Tread other, final Vec3 delta, final Vec3 direction) {
            // Projections that touch within EPSILON count as separated, matching the thresholds of
            // the other two cases.
            return Math.abs(delta.dot(direction)) >= this.extent(direction) + other.extent(direction) - EPSILON;
        }

        private double extent(final Vec3 direction) {
            // The clamp keeps the square root's argument from going negative through rounding. A
            // direction along the axis projects to halfWidth, one across it to radius.
            final double along = Math.min(1.0, Math.abs(direction.dot(this.axis)));
            return this.halfWidth * along + this.radius * Math.sqrt(1.0 - along * along);
        }

        private static Vec3[] testAxes(final Vec3 normal) {
            final Vec3[] result = new Vec3[9];
            result[0] = normal;
            // The reference is world up unless the normal is nearly vertical; then x is used so
            // the cross product does not vanish.
            final Vec3 reference = Math.abs(normal.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            final Vec3 u = normal.cross(reference).normalize();
            final Vec3 v = normal.cross(u);
            for (int i = 1; i < result.length; i++) {
                // The eight in-plane directions step by π/8 from 0 to 7π/8. The other half circle
                // would only repeat them with opposite sign, which the absolute value in separated
                // already covers.
                final double angle = (i - 1) * Math.PI / (result.length - 1);
                result[i] = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
            }
            return result;
        }
    }
}
