package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * The ground holding a wheel up: the contact normal and the gap between the
 * rim and that ground. Besides flat floor, a wheel may lean onto a virtual
 * ramp leading up a low step ahead of or behind it.
 */
record WheelGround(Vec3 normal, double gap) {

    static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /** The speed at which a wheel may meet a step. */
    static final double STEP_PACE = 5.2;

    /** The highest step a wheel can climb. */
    private static final double MAX_STEP = 1.01;

    /** The ramp length per block of rise. */
    private static final double RUN_PER_BLOCK = 2.65;

    private static final double EDGE_PROBE_HEIGHT = 0.09;

    private static final double EDGE_INSET = 0.04;

    /**
     * The ground under the wheel: the floor below its centre, or a ramp onto
     * a step in either rolling direction when that brings the ground closer.
     * Returns null when there is no floor within reach.
     */
    static WheelGround find(
        final ServerSubLevel cart,
        final Vec3 center,
        final Vec3 axle,
        final double radius
    ) {
        // This is the horizontal rolling direction. It is zero when the axle is vertical.
        final Vec3 travel = axle.cross(WheelGround.UP).normalize();
        // The ray starts 0.14 above the centre and reaches radius + MAX_STEP + 0.18 below it.
        final double floor = WheelGround.floor(
            cart,
            center,
            center.y + 0.14,
            center.y - radius - WheelGround.MAX_STEP - 0.18
        );
        if (!Double.isFinite(floor)) {
            return null;
        }
        WheelGround ground = WheelGround.contact(center, axle, radius, new Vec3(center.x, floor, center.z), WheelGround.UP);
        // No ramp is tried when the wheel cannot roll or its rim is already more than 0.14 into
        // the floor.
        if (travel.lengthSqr() == 0.0 || ground.gap < -0.14) {
            return ground;
        }
        final WheelGround forward = WheelGround.bevel(cart, center, axle, travel, radius, floor);
        final WheelGround backward = WheelGround.bevel(cart, center, axle, travel.reverse(), radius, floor);
        // The contact with the smallest gap holds the wheel up.
        if (forward != null && forward.gap < ground.gap) {
            ground = forward;
        }
        if (backward != null && backward.gap < ground.gap) {
            ground = backward;
        }
        return ground;
    }

    /**
     * The highest speed from which the wheel can still brake down to
     * {@link #STEP_PACE} before reaching the ramp of the next step along its
     * heading; infinite when no step is found.
     */
    static double approachPace(
        final ServerSubLevel cart,
        final Vec3 center,
        final Vec3 axle,
        final double radius,
        final Vec3 heading,
        final double speed,
        final double braking
    ) {
        Vec3 travel = axle.cross(WheelGround.UP).normalize();
        // travel is pointed along the heading. It stays unchanged when heading is exactly
        // sideways.
        if (travel.dot(heading) < 0.0) {
            travel = travel.reverse();
        }
        if (travel.lengthSqr() == 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        final double floor = WheelGround.floor(
            cart,
            center,
            center.y + 0.14,
            center.y - radius - WheelGround.MAX_STEP - 0.18
        );
        if (!Double.isFinite(floor)) {
            return Double.POSITIVE_INFINITY;
        }
        // Distance needed to slow from speed to STEP_PACE, from v² = u² − 2as. It is 0 when
        // already at or below the pace. For example, speed 10 and braking 20 give (100 − 27.04) /
        // 40 ≈ 1.82.
        final double stoppingDistance = Math.max(0.0, (speed * speed - WheelGround.STEP_PACE * WheelGround.STEP_PACE) / (2.0 * braking));
        // The look-ahead covers a one-block ramp, the radius, the stopping distance and 1.35, and
        // is capped at 26.
        final double reach = Math.min(26.0, WheelGround.RUN_PER_BLOCK + radius + stoppingDistance + 1.35);
        final WheelGround.Step step = WheelGround.step(cart, center, travel, floor, reach);
        if (step == null) {
            return Double.POSITIVE_INFINITY;
        }
        // step only returns faces with alignment of at least 0.18, so the division below is
        // bounded.
        final double alignment = -travel.dot(step.outward());
        final double edgeDistance = step.crest().subtract(center).dot(travel);
        // run plus 0.4 radius is measured square to the face. Dividing by alignment turns it into
        // distance along travel.
        final double beforeRamp = Math.max(0.0, edgeDistance - (step.run() + 0.4 * radius) / alignment);
        // This inverts the stopping formula, so a beforeRamp of 0 gives exactly STEP_PACE.
        return Math.sqrt(WheelGround.STEP_PACE * WheelGround.STEP_PACE + 2.0 * braking * beforeRamp);
    }

    /** A climbable edge: its top, the face's outward direction, and the ramp length. */
    private record Step(Vec3 crest, Vec3 outward, double run) {
    }

    /**
     * The contact with the ramp up to a step in the travel direction, or
     * null when there is no step, the wheel is past the ramp, or the ramp
     * has no support beneath the tread.
     */
    private static WheelGround bevel(
        final ServerSubLevel cart,
        final Vec3 center,
        final Vec3 axle,
        final Vec3 travel,
        final double radius,
        final double base
    ) {
        final WheelGround.Step step = WheelGround.step(cart, center, travel, base, WheelGround.RUN_PER_BLOCK + radius);
        if (step == null) {
            return null;
        }
        final double run = step.run();
        final Vec3 crest = step.crest();
        final Vec3 outward = step.outward();

        // Ramp normal for a slope of one block per RUN_PER_BLOCK.
        final Vec3 outside = WheelGround.UP.add(outward.scale(1.0 / WheelGround.RUN_PER_BLOCK)).normalize();
        // The normal is flattened across the axle, so the tread point lies in the wheel's plane.
        final Vec3 radial = outside.subtract(axle.scale(outside.dot(axle))).normalize();
        final Vec3 tread = center.subtract(radial.scale(radius));
        final double distanceFromCrest = tread.subtract(crest).dot(outward);
        // The tread is farther out than the foot of the ramp, so the ramp is not yet reached.
        if (distanceFromCrest > run) {
            return null;
        }
        // The tread lies past the crest, so the wheel rests on the edge itself. The normal points
        // from the crest toward the centre, and a centre at or below the crest height gives no
        // contact.
        if (distanceFromCrest < 0.0) {
            final Vec3 fromEdge = outward.scale(center.subtract(crest).dot(outward)).add(0.0, center.y - crest.y, 0.0);
            if (fromEdge.y <= 0.0) {
                return null;
            }
            return WheelGround.contact(center, axle, radius, crest, fromEdge.normalize());
        }
        // A ramp counts only where real floor at base height lies just outside the tread point.
        final Vec3 beneath = tread.add(outward.scale(WheelGround.EDGE_INSET));
        final double support = WheelGround.floor(
            cart,
            beneath,
            base + WheelGround.EDGE_PROBE_HEIGHT,
            base - 0.12
        );
        if (!WheelGround.onBase(support, base)) {
            return null;
        }
        return WheelGround.contact(center, axle, radius, crest, outside);
    }

    /**
     * The step within {@code reach} along the travel direction, if any: a
     * facing edge with floor at the base height leading up to it and a top
     * higher than the base by more than the probe height but at most
     * {@link #MAX_STEP}.
     */
    private static WheelGround.Step step(final ServerSubLevel cart, final Vec3 center, final Vec3 travel, final double base, final double reach) {
        // The ray runs 0.09 above the base, so it clears the floor and hits only faces taller than
        // that.
        final Vec3 start = new Vec3(center.x, base + WheelGround.EDGE_PROBE_HEIGHT, center.z);
        final BlockHitResult edge = WheelGround.clip(cart, start, start.add(travel.scale(reach)));
        if (edge == null || !edge.getDirection().getAxis().isHorizontal()) {
            return null;
        }
        final Vec3 outward = Vec3.atLowerCornerOf(edge.getDirection().getNormal());
        // The face must oppose travel with a cosine of at least 0.18, about 80° from head-on or
        // less.
        if (outward.dot(travel) > -0.18) {
            return null;
        }
        final Vec3 lower = edge.getLocation().add(travel.scale(-WheelGround.EDGE_INSET));
        final Vec3 upper = edge.getLocation().add(travel.scale(WheelGround.EDGE_INSET));
        // The floor must stay at base height both just before the face and halfway to it, so a dip
        // or rise before the edge is not taken for a step.
        final double preceding = WheelGround.floor(cart, lower, base + WheelGround.EDGE_PROBE_HEIGHT, base - 0.12);
        final double middle = WheelGround.floor(cart, start.lerp(lower, 0.5), base + WheelGround.EDGE_PROBE_HEIGHT, base - 0.12);
        final double top = WheelGround.floor(cart, upper, base + WheelGround.MAX_STEP + WheelGround.EDGE_INSET, base + WheelGround.EDGE_PROBE_HEIGHT);
        final double rise = top - base;
        // An accepted rise lies in (0.09, MAX_STEP]. A missing top gives NaN and fails isFinite.
        if (!WheelGround.onBase(preceding, base) || !WheelGround.onBase(middle, base) || !Double.isFinite(rise) || rise <= WheelGround.EDGE_PROBE_HEIGHT || rise > WheelGround.MAX_STEP) {
            return null;
        }
        final Vec3 crest = new Vec3(edge.getLocation().x, top, edge.getLocation().z);
        // The ramp is RUN_PER_BLOCK per block of rise. For example, a rise of 0.5 gives a run of
        // 1.325.
        return new WheelGround.Step(crest, outward, rise * WheelGround.RUN_PER_BLOCK);
    }

    private static boolean onBase(final double height, final double base) {
        return Math.abs(height - base) <= 0.09;
    }

    private static WheelGround contact(final Vec3 center, final Vec3 axle, final double radius, final Vec3 plane, final Vec3 normal) {
        // Only the part of the normal across the axle scales the radius
        // down to the rim's lowest point against the plane.
        final double radialScale = normal.subtract(axle.scale(normal.dot(axle))).length();
        // A negative gap means the rim lies below the plane. For flat floor and a horizontal axle,
        // gap = centre.y − floor − radius.
        return new WheelGround(normal, center.subtract(plane).dot(normal) - radius * radialScale);
    }

    /**
     * The height of the first upward face hit on a vertical ray through
     * {@code point} from {@code from} to {@code to}, or NaN if none.
     */
    private static double floor(
        final ServerSubLevel cart,
        final Vec3 point,
        final double from,
        final double to
    ) {
        final BlockHitResult hit = WheelGround.clip(cart, new Vec3(point.x, from, point.z), new Vec3(point.x, to, point.z));
        // Only top faces count. A ray ending on a side or underside gives NaN.
        return hit != null && hit.getDirection() == Direction.UP ? hit.getLocation().y : Double.NaN;
    }

    /**
     * A block collider ray that ignores the cart's own sublevel; hits from
     * inside a block or inside any sublevel count as no hit.
     */
    private static BlockHitResult clip(final ServerSubLevel cart, final Vec3 start, final Vec3 end) {
        // The cart's own sublevel is ignored, so a wheel never finds its own cart as ground.
        final ClipContext ray = new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
        ((ClipContextExtension) ray).sable$setIgnoredSubLevel(cart);
        final ServerLevel world = cart.getLevel();
        final BlockHitResult hit = world.clip(ray);
        // Hits from a ray starting inside a block, and hits on blocks belonging to any sublevel,
        // are dropped.
        return hit.getType() == HitResult.Type.BLOCK && !hit.isInside() && Sable.HELPER.getContaining(world, hit.getBlockPos()) == null ? hit : null;
    }
}
