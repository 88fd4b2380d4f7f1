/*
 * Looks for a spot to set a cart back upright. findPlacement tries five horizontal offsets, casts
 * a ray for a floor under each, then tries three clearances above it, keeping the first pose whose
 * bounds are clear of blocks, living entities and other sublevels, or null if none is. uprightPose
 * builds each candidate with yaw only, and findFloor does the ray test while ignoring the cart's
 * own sublevel.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

final class CartRighting {
    private CartRighting() {
    }

    static Pose3d findPlacement(final ServerSubLevel sublevel, final Direction facing, final Vec3 forward) {
        final Pose3d pose = sublevel.logicalPose();
        final Vec3 center = new Vec3(pose.position().x(), pose.position().y(), pose.position().z());

        // Local bounds of the plot, widened to cover every mounted wheel so wheels sticking out
        // are checked too.
        AABB occupied = sublevel.getPlot().getBoundingBox().toAABB();
        for (final BlockEntitySubLevelActor actor : sublevel.getPlot().getBlockEntityActors()) {
            if (actor instanceof final CartAxleEntity axle && axle.wheel() != null) {
                occupied = occupied.minmax(axle.localWheelBounds(axle.wheel()));
            }
        }

        final ServerLevel level = sublevel.getLevel();
        // Forward turned a quarter turn about the vertical, used for the sideways offsets.
        final Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        for (final Vec3 offset : new Vec3[] {
            Vec3.ZERO,
            forward.scale(-0.75),
            forward.scale(-1.5),
            side.scale(0.75),
            side.scale(-0.75)
        }) {
            // NaN marks no usable floor within 2 blocks below, so that offset is skipped.
            final double floor = findFloor(sublevel, center.add(offset), 2.0);
            if (!Double.isFinite(floor)) {
                continue;
            }
            for (final double clearance : new double[] {0.07, 0.27, 0.57}) {
                final Pose3d placement = uprightPose(pose, facing, forward, floor + clearance, occupied.minY);
                // The offset only moves the pose horizontally; its height is already set by
                // uprightPose.
                placement.position().add(offset.x, 0.0, offset.z);

                final BoundingBox3d localBounds = new BoundingBox3d(occupied);
                final BoundingBox3d worldBounds = localBounds.transform(placement);
                // Shrunk slightly so resting exactly against the floor or a wall does not count as
                // a collision.
                final AABB collisionBounds = worldBounds.toMojang().deflate(0.015);
                if (level.getBlockCollisions(null, collisionBounds).iterator().hasNext()
                    || !level.getEntitiesOfClass(LivingEntity.class, collisionBounds, LivingEntity::isAlive).isEmpty()) {
                    continue;
                }

                boolean self = true;
                // Any intersecting sublevel other than the cart itself rejects the spot.
                for (final SubLevel other : Sable.HELPER.getAllIntersecting(level, worldBounds)) {
                    if (other != sublevel) {
                        self = false;
                        break;
                    }
                }
                if (self) {
                    return placement;
                }
            }
        }
        return null;
    }

    static Pose3d uprightPose(
        final Pose3dc source,
        final Direction facing,
        final Vec3 forward,
        final double bottom,
        final double occupiedBottom
    ) {
        final double dx = facing.getStepX();
        final double dz = facing.getStepZ();
        // Signed angle from the facing step to forward; facing east (1, 0) with forward (0, 0, 1)
        // gives atan2(-1, 0) = -pi/2, and rotationY by that turns local east onto world south.
        final double yaw = Math.atan2(dz * forward.x - dx * forward.z, dx * forward.x + dz * forward.z);
        final Pose3d pose = new Pose3d(source);
        // Orientation is replaced by a pure yaw, dropping any pitch or roll.
        pose.orientation().rotationY(yaw);
        // Places the lowest occupied local y, measured from the rotation point and scaled, at
        // bottom.
        pose.position().y = bottom + (source.rotationPoint().y() - occupiedBottom) * source.scale().y();
        return pose;
    }

    static double findFloor(final ServerSubLevel sublevel, final Vec3 center, final double maxDrop) {
        final ServerLevel level = sublevel.getLevel();
        // The ray starts 0.6 above the center so a floor slightly higher is still found.
        final ClipContext clip = new ClipContext(
            center.add(0.0, 0.6, 0.0),
            center.add(0.0, -maxDrop, 0.0),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            CollisionContext.empty()
        );
        ((ClipContextExtension) clip).sable$setIgnoredSubLevel(sublevel);
        final BlockHitResult hit = level.clip(clip);
        // A hit is rejected when it misses, starts inside a block, lands on anything but a top
        // face, or hits a block inside a sublevel.
        if (hit.getType() != HitResult.Type.BLOCK
            || hit.isInside()
            || hit.getDirection() != Direction.UP
            || Sable.HELPER.getContaining(level, hit.getBlockPos()) != null) {
            return Double.NaN;
        }
        return hit.getLocation().y;
    }
}
