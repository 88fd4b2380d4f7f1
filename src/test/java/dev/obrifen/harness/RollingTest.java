/*
 * Checks that a cart made by CartRig(game, 4, true, false) settles, holds still, and moves when
 * given a velocity, including up a one-block step.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 13: a cart without a hitch stands on its wheels, parks, rolls, and climbs a step. */
final class RollingTest {
    private final TestGame game = new TestGame().ground(30);

    @Test
    void aCartOnItsWheelsParksThenRollsWhenPushed() {
        CartRig rig = new CartRig(game, 4, true, false);
        game.tick(20);
        Vec3 parked = rig.world(1.5, 65, 1.5);
        game.tick(60);
        // The sampled point may drift at most 0.001 blocks while parked, and it must stay above y
        // 64, the ground's top.
        assertEquals(0.0, parked.distanceTo(rig.world(1.5, 65, 1.5)), 1e-3);
        assertTrue(rig.world(1.5, 65, 1.5).y > 64.0);

        rig.cart.linearVelocity.set(0, 0, -2);
        game.tick(20);
        assertTrue(parked.z - rig.world(1.5, 65, 1.5).z > 1.0);
    }

    @Test
    void aPushedCartRidesUpALowStep() {
        for (int x = -5; x <= 8; x++) {
            for (int z = -30; z <= -6; z++) game.level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
        }
        CartRig rig = new CartRig(game, 4, true, false);
        game.tick(10);
        double before = rig.world(1.5, 65, 1.5).y;
        rig.cart.linearVelocity.set(0, 0, -6);
        game.tick(80);
        // The stone layer at y 64 for z -30 to -6 raises the floor by one block, so the point must
        // end 1.0 ± 0.02 higher after it passes z -8.
        assertEquals(1.0, rig.world(1.5, 65, 1.5).y - before, 0.02);
        assertTrue(rig.world(1.5, 65, 1.5).z < -8);
    }
}
