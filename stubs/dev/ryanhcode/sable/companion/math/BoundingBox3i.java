// Stand-in for Sable's BoundingBox3i: a mutable box of whole blocks (inclusive block coordinates).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;

public final class BoundingBox3i {
    public int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    // The max block is included, so the box reaches to its far side.
    public AABB toAABB() { return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1); }

    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public BoundingBox3i expandTo(int x, int y, int z) {
        minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
        return this;
    }
}
