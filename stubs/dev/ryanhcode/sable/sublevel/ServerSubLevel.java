// Stand-in for Sable's ServerSubLevel: a sub-level with a rigid body on the server. Its mass comes
// from its blocks at MASS_PER_BLOCK each; its velocities are kept in world frame.
package dev.ryanhcode.sable.sublevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ServerSubLevel extends SubLevel {
    /** Every block weighs the same, in the physics step's mass units. */
    public static final double MASS_PER_BLOCK = 10.0;
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();
    private final MassTracker mass = new MassTracker();

    public ServerSubLevel(UUID id, ServerLevel level, BoundingBox3i bounds, Pose3d pose) {
        super(id, level, bounds, pose);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    public MassTracker getMassTracker() {
        return mass;
    }

    /** Sable refreshes its cached world bounds here; this stand-in computes them on demand. */
    public void forceUpdateGlobalBounds() {
    }

    /**
     * Recounts the blocks; the rotation point follows the centre of mass without moving the body in
     * the world.
     */
    public void updateMass() {
        double total = 0.0;
        Vector3d sum = new Vector3d();
        var bounds = getPlot().getBoundingBox();
        List<Vector3d> blocks = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(bounds.minX, bounds.minY, bounds.minZ),
                new BlockPos(bounds.maxX, bounds.maxY, bounds.maxZ))) {
            if (getLevel().getBlockState(pos).isAir()) continue;
            Vector3d center = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            blocks.add(center);
            sum.add(center);
            total += MASS_PER_BLOCK;
        }
        mass.mass = total;
        if (total <= 0.0) return;
        mass.center.set(sum.div(blocks.size()));
        // Each block is a point mass at its centre plus its own cube inertia (m/6 about each axis).
        Matrix3d inertia = new Matrix3d().zero();
        for (Vector3d center : blocks) {
            Vector3d r = center.sub(mass.center, new Vector3d());
            double rr = r.lengthSquared();
            inertia.m00 += MASS_PER_BLOCK * (rr - r.x * r.x + 1.0 / 6.0);
            inertia.m11 += MASS_PER_BLOCK * (rr - r.y * r.y + 1.0 / 6.0);
            inertia.m22 += MASS_PER_BLOCK * (rr - r.z * r.z + 1.0 / 6.0);
            inertia.m01 -= MASS_PER_BLOCK * r.x * r.y;
            inertia.m02 -= MASS_PER_BLOCK * r.x * r.z;
            inertia.m12 -= MASS_PER_BLOCK * r.y * r.z;
        }
        inertia.m10 = inertia.m01;
        inertia.m20 = inertia.m02;
        inertia.m21 = inertia.m12;
        mass.inverseInertia.set(inertia).invert();
        Pose3d pose = logicalPose();
        if (!pose.rotationPoint().equals(mass.center)) {
            Vector3d moved = pose.transformPosition(new Vector3d(mass.center));
            pose.position().set(moved);
            pose.rotationPoint().set(mass.center);
        }
    }

    /** Mass, centre and inverse inertia in plot coordinates. */
    public static final class MassTracker implements MassData {
        private double mass;
        private final Vector3d center = new Vector3d();
        private final Matrix3d inverseInertia = new Matrix3d();

        @Override
        public boolean isInvalid() {
            return mass <= 0.0;
        }

        @Override
        public double getInverseMass() {
            return mass > 0.0 ? 1.0 / mass : 0.0;
        }

        @Override
        public Vector3dc getCenterOfMass() {
            return center;
        }

        public Matrix3d inverseInertia() {
            return inverseInertia;
        }

        @Override
        public double getInverseNormalMass(Vector3dc point, Vector3dc normal) {
            if (isInvalid()) return 0.0;
            Vector3d arm = new Vector3d(point).sub(center).cross(normal);
            return getInverseMass() + arm.dot(inverseInertia.transform(new Vector3d(arm)));
        }
    }
}
