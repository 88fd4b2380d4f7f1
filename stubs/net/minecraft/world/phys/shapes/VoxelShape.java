// Stand-in for Minecraft 1.21.1's VoxelShape: a block shape kept as a union of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private static final Direction[] ENTER_POSITIVE = {Direction.WEST, Direction.DOWN, Direction.NORTH};
    private static final Direction[] ENTER_NEGATIVE = {Direction.EAST, Direction.UP, Direction.SOUTH};
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    // Ray cast against this shape placed at pos: the nearest box face the segment enters, or null.
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 d = to.subtract(from);
        // Segments with squared length under 1.0E-14 give null, a far smaller cutoff than the
        // game's 1.0E-7.
        if (boxes.isEmpty() || d.lengthSqr() < 1.0E-14) return null;
        for (AABB box : boxes) {
            // Tests the start point itself and returns it as the location, while the game tests
            // and returns a point 0.001 of the way along the segment.
            if (box.move(pos).contains(from)) {
                Vec3 back = from.subtract(to);
                return new BlockHitResult(from, Direction.getNearest(back.x, back.y, back.z), pos, true);
            }
        }
        double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z};
        double best = Double.POSITIVE_INFINITY;
        Direction face = null;
        for (AABB box : boxes) {
            AABB b = box.move(pos);
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
            double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
            int axis = -1;
            for (int i = 0; i < 3 && enter <= exit; i++) {
                if (v[i] == 0) {
                    if (o[i] < lo[i] || o[i] > hi[i]) exit = Double.NEGATIVE_INFINITY;
                    continue;
                }
                double t1 = (lo[i] - o[i]) / v[i], t2 = (hi[i] - o[i]) / v[i];
                if (Math.min(t1, t2) > enter) { enter = Math.min(t1, t2); axis = i; }
                exit = Math.min(exit, Math.max(t1, t2));
            }
            if (axis >= 0 && enter >= 0 && enter <= 1 && enter <= exit && enter < best) {
                best = enter;
                face = (v[axis] > 0 ? ENTER_POSITIVE : ENTER_NEGATIVE)[axis];
            }
        }
        return face == null ? null : new BlockHitResult(from.add(d.scale(best)), face, pos, false);
    }
}
