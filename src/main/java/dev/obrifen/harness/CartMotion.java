/*
 * Applies per-tick wheel physics to a cart rigid body. tick walks every axle and calls solveWheel,
 * which pushes each touching wheel out of the ground with a soft spring impulse, adds side and
 * rolling friction, and reports its normal impulse. tick sums those impulses into a support value,
 * and the share of the cart's weight that support carries then scales a motor push along the
 * flattened facing, a yaw correction toward the steering target, an optional pitch spring and a
 * hold that cancels small drift when parked. Contact impulses go in at local contact points, while
 * the final corrections are added to velocity directly.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

final class CartMotion {
    /**
     * Natural frequency of the contact spring; stiffness is its square, and damping uses it with a
     * 0.7 ratio in solveWheel.
     */
    private static final double SPRING_FREQUENCY = 55.0;
    /**
     * Largest ground gap at which a wheel still counts as touching and gets a contact impulse.
     */
    private static final double CONTACT_SKIN = 0.04;

    private CartMotion() {
    }

    /**
     * Expects a positive dt, because groundFraction divides by it. Nothing is done with no axles
     * or when the body's up vector has a vertical part below 0.35, so a toppled cart gets no wheel
     * forces.
     */
    static void tick(
        final ServerSubLevel sublevel,
        final RigidBodyHandle rigidBody,
        final Direction facing,
        final List<CartAxleEntity> axles,
        final double targetSpeed,
        final double steering,
        final double motorAccel,
        final boolean controlling,
        final boolean brake,
        final boolean physicWheels,
        final double dt
    ) {
        final Pose3d pose = sublevel.logicalPose();
        final Vec3 up = pose.transformNormal(WheelGround.UP);
        if (axles.isEmpty() || up.y < 0.35) {
            return;
        }

        // Facing is taken to world space, stripped of its vertical part and renormalized, so on a
        // slope the motor pushes horizontally.
        final Vec3 forward = pose.transformNormal(Vec3.atLowerCornerOf(facing.getNormal()))
            .multiply(1.0, 0.0, 1.0)
            .normalize();
        // Steering scales with speed up to 0.9 and flips sign in reverse; steering 1 at
        // targetSpeed 0.45 gives steer -0.5.
        final double steer = controlling
            ? -steering * Math.clamp(targetSpeed / 0.9, -1.0, 1.0)
            : 0.0;

        double support = 0.0;
        boolean flatContacts = true;
        double speedCap = targetSpeed;
        final double speed0 = forward.dot(vector(rigidBody.getLinearVelocity()));
        // Brake strength is 1 up to speed 2 and falls linearly to 0.52 at speed 7; at speed 4.5 it
        // is 1 - 0.48 * 0.5 = 0.76.
        final double brakeForce = brake
            ? 1.0 - 0.48 * Math.clamp((Math.abs(speed0) - 2.0) / 5.0, 0.0, 1.0)
            : 0.0;
        final double predictReverse = Math.clamp(motorAccel * 0.75, 0.75, 4.8);

        double maxForward = Double.NEGATIVE_INFINITY;
        double minForward = Double.POSITIVE_INFINITY;
        final Vec3 facingAxis = Vec3.atLowerCornerOf(facing.getNormal());
        final Vec3 com = vector(
            pose.transformPosition(new Vector3d(sublevel.getMassTracker().getCenterOfMass()))
        );
        for (final CartAxleEntity axle : axles) {
            final CartWheels.Geometry wheel = axle.wheel();
            final Vec3 local = axle.localWheelCenter(wheel);
            // Each wheel's position along the cart's own facing axis; the spread between the
            // extremes tells whether all wheels share one axle line.
            final double along = local.dot(facingAxis);
            maxForward = Math.max(maxForward, along);
            minForward = Math.min(minForward, along);

            final Vec3 center = pose.transformPosition(local);
            final Vec3 axis = pose.transformNormal(Vec3.atLowerCornerOf(axle.facing().getNormal()))
                .normalize();
            // Each wheel's approachPace result can only lower speedCap, so the slowest wheel sets
            // the cap.
            if (targetSpeed > WheelGround.STEP_PACE) {
                speedCap = Math.min(
                    speedCap,
                    WheelGround.approachPace(sublevel, center, axis, wheel.radius(), forward, speed0, predictReverse)
                );
            }
            final ContactLoad contact = solveWheel(sublevel, rigidBody, wheel, center, axis, com, steer, brakeForce, dt);
            support += contact.impulse();
            // A wheel with no contact returns NONE, which is flat, so only touching wheels can
            // clear flatContacts.
            flatContacts &= contact.flat();
        }
        // No wheel pushed on the ground, so the cart gets no motor, steering or hold this tick.
        if (support <= 0.0) {
            return;
        }

        final double inverseMass = sublevel.getMassTracker().getInverseMass();
        // Fraction of the cart's weight carried this tick, capped at 1; inverse mass 0.01, dt 0.05
        // and support 24.525 give 24.525 * 0.01 / 0.4905 = 0.5.
        final double groundFraction = Math.min(1.0, support * inverseMass / (9.81 * dt));

        // Read again because solveWheel has already applied its contact and friction impulses.
        final Vec3 linear = vector(rigidBody.getLinearVelocity());
        final Vec3 angular = vector(rigidBody.getAngularVelocity());
        final double speed = forward.dot(linear);
        final double forceLimit = Math.min(12.0, motorAccel) * dt * groundFraction;
        // Proportional drive toward speedCap, limited per tick by motor strength (at most 12) and
        // by how much weight is on the ground.
        final double acceleration = controlling && targetSpeed != 0.0
            ? Math.clamp((speedCap - speed) * 5.0 * dt, -forceLimit, forceLimit)
            : 0.0;
        // Yaw rate is pulled toward steer * 0.62, with each tick's change capped at 0.11 before
        // scaling by ground contact.
        double yawRate = Math.clamp((steer * 0.62 - angular.y) * 6.0 * dt, -0.11, 0.11) * groundFraction;
        Vec3 pitchRate = Vec3.ZERO;
        // A cart whose wheels sit on a single axle line is kept level by a pitch spring
        if (physicWheels && maxForward - minForward < 0.25) {
            final Vec3 pitchAxis = WheelGround.UP.cross(forward);
            // Tilt about the lateral axis; the spring pulls it back while damping the current
            // pitch rate.
            final double tilt = up.cross(WheelGround.UP).dot(pitchAxis);
            final double currentPitch = angular.dot(pitchAxis);
            pitchRate = pitchAxis.scale(
                Math.clamp(tilt * 45.0 - currentPitch * 9.0, -18.0, 18.0) * dt * groundFraction
            );
        }

        Vec3 tangent = forward.scale(acceleration);
        // Small residual drift is cancelled outright so a parked cart stays put
        if (targetSpeed == 0.0 && groundFraction >= 0.35 && (brake || flatContacts)) {
            final double maxHoldCorrection = brake ? 0.22 : 0.055;
            final double grip = brake ? 0.85 : 0.3;
            // The bound also follows the friction the support could supply, so a lightly loaded
            // cart holds less.
            final double maximumCorrection = Math.min(maxHoldCorrection, grip * support * inverseMass);
            final Vec3 flatVelocity = linear.multiply(1.0, 0.0, 1.0);
            // Drift within the bound is cancelled exactly, replacing the zero motor push; larger
            // horizontal speed is left alone.
            if (flatVelocity.lengthSqr() <= maximumCorrection * maximumCorrection) {
                tangent = flatVelocity.reverse();
            }
            if (Math.abs(angular.y) <= maximumCorrection) {
                yawRate = -angular.y;
            }
        }
        rigidBody.addLinearAndAngularVelocity(
            joml(tangent),
            joml(pitchRate.add(0.0, yawRate, 0.0))
        );
    }

    /**
     * Returns the normal impulse given to one wheel and whether its ground normal is near straight
     * up, or NONE when the wheel is off the ground, the contact has no effective mass or the
     * spring would pull.
     */
    private static ContactLoad solveWheel(
        final ServerSubLevel sublevel,
        final RigidBodyHandle rigidBody,
        final CartWheels.Geometry wheel,
        final Vec3 center,
        final Vec3 axis,
        final Vec3 com,
        final double steer,
        final double brake,
        final double dt
    ) {
        final Pose3d pose = sublevel.logicalPose();
        final WheelGround ground = WheelGround.find(sublevel, center, axis, wheel.radius());
        if (ground == null || ground.gap() > CONTACT_SKIN) {
            return ContactLoad.NONE;
        }

        final Vec3 normal = ground.normal();
        // Ground normal projected into the wheel's plane, so the contact point lies on the rim
        // toward the ground even on a side slope.
        final Vec3 contactForward = normal.subtract(axis.scale(normal.dot(axis))).normalize();
        final Vec3 contactWorld = center.subtract(contactForward.scale(wheel.radius()));
        final Vec3 contactLocal = pose.transformPositionInverse(contactWorld);
        final Vec3 lever = contactWorld.subtract(com);
        final Vec3 velocity0 = pointVelocity(rigidBody, lever);

        // Soft contact: spring-damper with a damping ratio of 0.7
        final double stiffness = SPRING_FREQUENCY * SPRING_FREQUENCY;
        final double damping = 2.0 * 0.7 * SPRING_FREQUENCY;
        // With dt 0.05 the denominator is 77 + 151.25 = 228.25, giving compliance about 0.088 and
        // a target of about 13.25 times the penetration depth.
        final double denominator = damping + dt * stiffness;
        final double compliance = 1.0 / (dt * denominator);
        final double target = -ground.gap() * stiffness / denominator;

        final double inverseMass = inverseMass(sublevel, contactLocal, normal);
        if (inverseMass <= 0.0) {
            return ContactLoad.NONE;
        }
        // The clamp caps the outward push speed at 1.9, and with a positive gap lets the wheel
        // keep closing at up to 0.5 before any impulse.
        final double normalImpulse = (Math.clamp(target, -0.5, 1.9) - velocity0.dot(normal)) / (inverseMass * (1.0 + compliance));
        // Contacts only push, so a separating wheel gets no impulse and no friction.
        if (normalImpulse <= 0.0) {
            return ContactLoad.NONE;
        }
        apply(sublevel, rigidBody, contactLocal, normal.scale(normalImpulse));

        final Vec3 drive = axis.cross(normal).normalize();
        final Vec3 side = normal.cross(drive);
        // Sampled again after the normal impulse so friction acts on the corrected motion.
        final Vec3 velocity = pointVelocity(rigidBody, lever);
        // Rolling resistance is the wheel's drag unless braking grip is higher; full steering cuts
        // side grip by 68%.
        final double rollingGrip = Math.max(wheel.drag(), wheel.grip() * brake);
        final double lateralGrip = wheel.grip() * (1.0 - 0.68 * Math.abs(steer));
        // Each friction part is limited by the normal impulse times its coefficient, and both use
        // the same velocity sample.
        final Vec3 friction = friction(sublevel, contactLocal, side, velocity, normalImpulse * lateralGrip)
            .add(friction(sublevel, contactLocal, drive, velocity, normalImpulse * rollingGrip));
        apply(sublevel, rigidBody, contactLocal, friction);
        return new ContactLoad(normalImpulse, normal.y >= 0.999);
    }

    private record ContactLoad(double impulse, boolean flat) {
        private static final ContactLoad NONE = new ContactLoad(0.0, true);
    }

    /**
     * Impulse that would stop the contact's motion along direction, clamped to plus or minus
     * limit; the negated test also returns zero for a NaN inverse mass.
     */
    private static Vec3 friction(
        final ServerSubLevel sublevel,
        final Vec3 contact,
        final Vec3 direction,
        final Vec3 velocity,
        final double limit
    ) {
        final double inverseMass = inverseMass(sublevel, contact, direction);
        if (!(inverseMass > 0.0)) {
            return Vec3.ZERO;
        }
        return direction.scale(Math.clamp(-velocity.dot(direction) / inverseMass, -limit, limit));
    }

    /**
     * The contact is already local; only the direction is taken out of world space for the mass
     * tracker.
     */
    private static double inverseMass(final ServerSubLevel sublevel, final Vec3 contact, final Vec3 worldDirection) {
        return sublevel.getMassTracker().getInverseNormalMass(
            joml(contact),
            joml(sublevel.logicalPose().transformNormalInverse(worldDirection))
        );
    }

    /**
     * The impulse is turned into the body's local frame to match the local contact point.
     */
    private static void apply(final ServerSubLevel sublevel, final RigidBodyHandle rigidBody, final Vec3 contact, final Vec3 worldImpulse) {
        rigidBody.applyImpulseAtPoint(
            joml(contact),
            joml(sublevel.logicalPose().transformNormalInverse(worldImpulse))
        );
    }

    /**
     * Linear velocity plus angular velocity crossed with the lever from the center of mass.
     */
    private static Vec3 pointVelocity(final RigidBodyHandle rigidBody, final Vec3 lever) {
        return vector(rigidBody.getLinearVelocity())
            .add(vector(rigidBody.getAngularVelocity()).cross(lever));
    }

    private static Vec3 vector(final Vector3dc value) {
        return new Vec3(value.x(), value.y(), value.z());
    }

    private static Vector3d joml(final Vec3 value) {
        return new Vector3d(value.x, value.y, value.z);
    }
}
