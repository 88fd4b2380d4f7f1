// Stand-in for Sable's BoundingBox3d: a mutable axis-aligned double box.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BoundingBox3d {
    public double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    public BoundingBox3d(AABB box) { this(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ); }

    // Replaces this box by the axis-aligned box around its 8 corners taken plot -> world.
    public BoundingBox3d transform(Pose3dc pose) { return wrapCorners(pose, false); }

    // Same, world -> plot.
    public BoundingBox3d transformInverse(Pose3dc pose) { return wrapCorners(pose, true); }

    private BoundingBox3d wrapCorners(Pose3dc pose, boolean inverse) {
        double x0 = Double.POSITIVE_INFINITY, y0 = x0, z0 = x0, x1 = -x0, y1 = x1, z1 = x1;
        for (int i = 0; i < 8; i++) {
            Vec3 c = new Vec3((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ);
            c = inverse ? pose.transformPositionInverse(c) : pose.transformPosition(c);
            x0 = Math.min(x0, c.x); y0 = Math.min(y0, c.y); z0 = Math.min(z0, c.z);
            x1 = Math.max(x1, c.x); y1 = Math.max(y1, c.y); z1 = Math.max(z1, c.z);
        }
        minX = x0; minY = y0; minZ = z0; maxX = x1; maxY = y1; maxZ = z1;
        return this;
    }

    public boolean intersects(BoundingBox3d o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public AABB toMojang() { return new AABB(minX, minY, minZ, maxX, maxY, maxZ); }
}
