/*
 * Checks WheelClearance.Tread.intersects on equal treads built with 0.5 and 0.1, parallel, crossed
 * and tilted, each pair placed once just clear and once cutting.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The overlap rule that refuses a wheel: treads touching are clear, treads cutting are not. */
final class WheelClearanceTest {
    private static final Vec3 Z = new Vec3(0, 0, 1);
    private static final WheelClearance.Tread WHEEL = new WheelClearance.Tread(Vec3.ZERO, Z, 0.5, 0.1);

    private static WheelClearance.Tread at(double x, double y, double z, Vec3 axis) {
        return new WheelClearance.Tread(new Vec3(x, y, z), axis.normalize(), 0.5, 0.1);
    }

    @Test
    void parallelTreadsOverlapOnlyWhenBothDiscAndWidthOverlap() {
        // With 0.5 read as each radius, centres 1.0 apart only touch, which counts as clear, and
        // 0.9 apart cut; along the shared axis 0.2 apart clears and 0.15 cuts.
        assertFalse(WHEEL.intersects(at(1.0, 0, 0, Z)));
        assertTrue(WHEEL.intersects(at(0.9, 0, 0, Z)));
        assertFalse(WHEEL.intersects(at(0.5, 0, 0.2, Z)));
        assertTrue(WHEEL.intersects(at(0.5, 0, 0.15, Z)));
    }

    @Test
    void crossedTreadsOverlapWhenTheirChordsMeet() {
        Vec3 x = new Vec3(1, 0, 0);
        // This wheel's disc lies in the xy plane and the other's in yz, so at y 1.0 their rims
        // meet only at the point (0, 0.5, 0).
        assertFalse(WHEEL.intersects(at(0, 1.0, 0, x)));
        assertTrue(WHEEL.intersects(at(0, 0.9, 0, x)));
        // The other tread's width slab misses this disc altogether.
        assertFalse(WHEEL.intersects(at(0.65, 0, 0, x)));
    }

    @Test
    void tiltedTreadsAreSeparatedBySampledAxes() {
        Vec3 tilted = new Vec3(1, 0, 1);
        assertFalse(WHEEL.intersects(at(0, 1.2, 0, tilted)));
        assertTrue(WHEEL.intersects(at(0, 0.8, 0, tilted)));
    }
}
