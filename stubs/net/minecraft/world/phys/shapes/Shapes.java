// Stand-in for Minecraft 1.21.1's Shapes: factory for block shapes (block units 0..1).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Reversed bounds are swapped by AABB and accepted, unlike the game, which throws
        // IllegalArgumentException when a min exceeds its max.
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    // A box without volume holds no voxels, so it makes the empty shape as in the game.
    public static VoxelShape create(AABB box) {
        double eps = 1.0E-7;
        return box.getXsize() < eps || box.getYsize() < eps || box.getZsize() < eps ? EMPTY : new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(all);
    }
}
