/*
 * Checks that a sneaking, empty-handed right click sets a tipped cart upright on the next tick and
 * tells the player the outcome. tipped puts every run in the same state first: a player beside the
 * cart, a horse attached, the cart turned a quarter turn about Z, sneaking on and the main hand
 * emptied. Each target gets a fresh game and rig, so one click's result cannot carry into the
 * next.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

/** Job 9: a sneaking empty-handed click sets a tipped cart upright on the next physics step. */
final class RightingTest {
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private static ServerPlayer tipped(CartRig rig) {
        ServerPlayer player = rig.game.player(-2.5, 64, 1.5);
        rig.attachHorse(player, 1.5);
        // A rotation of pi/2 about Z carries the cart's up vector (0, 1, 0) to (-1, 0, 0), so its
        // y starts at 0.
        rig.cart.logicalPose().orientation().set(new Quaterniond().rotationZ(Math.PI / 2));
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return player;
    }

    @Test
    void aClickOnTheHitchAnAxleOrAPlankRightsTheCart() {
        List<Function<CartRig, BlockPos>> targets = List.of(rig -> rig.hitch.getBlockPos(), rig -> rig.plot(-1, 65, 1),
                rig -> rig.plot(1, 65, 1));
        for (var target : targets) {
            TestGame game = new TestGame().ground(12);
            CartRig rig = new CartRig(game);
            ServerPlayer player = tipped(rig);
            TestGame.click(player, TestGame.hit(target.apply(rig), Direction.UP, 0, 0));
            game.tick(1);
            // A y above 0.99 puts the up vector within about 8 degrees of vertical.
            assertTrue(rig.cart.logicalPose().transformNormal(UP).y > 0.99);
            assertEquals("The cart stands upright again.", TestGame.lastMessage(player));
        }
    }

    @Test
    void aCartWithNoRoomAroundItStaysOnItsSide() {
        TestGame game = new TestGame().ground(12);
        CartRig rig = new CartRig(game);
        ServerPlayer player = tipped(rig);
        for (int x = -6; x <= 8; x++) {
            for (int z = -6; z <= 8; z++) game.level.setBlock(new BlockPos(x, 65, z), Blocks.STONE.defaultBlockState(), 3);
        }
        TestGame.click(player, TestGame.hit(rig.plot(1, 65, 1), Direction.UP, 0, 0));
        game.tick(1);
        // A y under 0.1 means the up vector is still within about 6 degrees of horizontal.
        assertTrue(rig.cart.logicalPose().transformNormal(UP).y < 0.1);
        assertEquals("The cart cannot be set upright here.", TestGame.lastMessage(player));
    }
}
