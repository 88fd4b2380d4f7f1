// Stand-in for Sable's RigidBodyHandle: velocities, impulses and teleports of a sub-level's body.
// Velocities are world-frame; impulse points and directions are plot-local.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class RigidBodyHandle {
    private final ServerSubLevel body;

    private RigidBodyHandle(ServerSubLevel body) {
        this.body = body;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return subLevel == null ? null : new RigidBodyHandle(subLevel);
    }

    public boolean isValid() {
        return !body.isRemoved() && !body.getMassTracker().isInvalid();
    }

    public Vector3dc getLinearVelocity() {
        return body.linearVelocity;
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(body.linearVelocity);
    }

    public Vector3dc getAngularVelocity() {
        return body.angularVelocity;
    }

    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(body.angularVelocity);
    }

    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        body.linearVelocity.add(linear);
        body.angularVelocity.add(angular);
    }

    /** An impulse at a plot-local point, along a plot-local direction. */
    public void applyImpulseAtPoint(Vector3dc point, Vector3dc impulse) {
        var mass = body.getMassTracker();
        if (mass.isInvalid()) return;
        var orientation = body.logicalPose().orientation();
        body.linearVelocity.add(orientation.transform(new Vector3d(impulse)).mul(mass.getInverseMass()));
        Vector3d spin = new Vector3d(point).sub(mass.getCenterOfMass()).cross(impulse);
        body.angularVelocity.add(orientation.transform(mass.inverseInertia().transform(spin)));
    }

    public void teleport(Vector3dc position, Quaterniondc orientation) {
        body.logicalPose().position().set(position);
        body.logicalPose().orientation().set(orientation);
    }
}
