/*
 * Tries each way of taking the reins and each refusal, and checks the resulting server binding and
 * the last chat message the player received. Every start gets a fresh game and rig with one horse
 * attached. It moves the driver off the cart when that start requires it, then performs the
 * start's click. Starts made from aboard and starts made from the ground produce different
 * confirmation messages. Refusals are checked in sequence on one rig, with each step adding the
 * condition for the next message.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

/** Job 5: taking the reins, from each of its starts, and each refusal. */
final class ReinsTest {
    /**
     * STARTED is the reply to a driver aboard the cart. IN_HAND is the reply to a player on the
     * ground holding a lead.
     */
    private static final String STARTED = "You take the reins. Steer with the movement keys.";
    private static final String IN_HAND = "You hold the reins. Board the cart to drive.";

    /**
     * aboard says whether the driver stays on the cart for this start. click performs the action
     * that should take the reins.
     */
    private record Start(boolean aboard, BiConsumer<CartRig, ServerPlayer> click) {
    }

    private static void holdLead(ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
    }

    @Test
    void eachStartHandsTheReinsToThePlayer() {
        List<Start> starts = List.of(
                new Start(true, CartRig::clickHitch),
                new Start(false, (rig, player) -> {
                    holdLead(player);
                    TestGame.look(player, rig.world(1.5, 65.5, -0.5));
                    player.gameMode.rightClickAir();
                }),
                new Start(false, (rig, player) -> {
                    holdLead(player);
                    TestGame.look(player, rig.world(1.5, 65.5, -0.5));
                    TestGame.click(player, TestGame.hit(rig.plot(2, 65, 0), Direction.EAST, 0, 0));
                }),
                new Start(false, (rig, player) -> {
                    holdLead(player);
                    player.gameMode.rightClickEntity(rig.game.level.getEntity(rig.hitch.renderId(0)));
                }),
                new Start(true, (rig, player) -> {
                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    TestGame.click(player, TestGame.hit(rig.plot(3, 65, 1), Direction.UP, 0, 0));
                }));
        for (Start start : starts) {
            TestGame game = new TestGame().ground(12);
            CartRig rig = new CartRig(game);
            ServerPlayer driver = rig.aboard("Steve");
            rig.attachHorse(driver, 1.5);
            // Moves the driver to the ground beside the cart. multiply(1, 0, 1) clears the height
            // of the world position, and y is then set to 64.
            if (!start.aboard()) driver.setPos(rig.world(4.5, 64, 0.0).multiply(1, 0, 1).add(0, 64, 0));
            start.click().accept(rig, driver);
            // The start's index in the message shows which start failed.
            assertNotNull(Controls.serverBinding(driver), "start " + starts.indexOf(start));
            assertEquals(start.aboard() ? STARTED : IN_HAND, TestGame.lastMessage(driver));
        }
    }

    @Test
    void theReinsAreRefusedWithAReason() {
        TestGame game = new TestGame().ground(12);
        CartRig rig = new CartRig(game);
        ServerPlayer player = rig.aboard("Steve");

        // A hitch placed straight into the world, and not part of a moving structure, is refused
        // with its own message.
        game.level.setBlock(new BlockPos(8, 64, 8), HarnessMod.HITCH.get().defaultBlockState(), 3);
        ServerPlayer walker = game.player("Alex", 8.5, 64, 10.5);
        TestGame.click(walker, TestGame.hit(new BlockPos(8, 64, 8), Direction.NORTH, 0, 0));
        assertEquals("Assemble the cart first: the hitch must be part of a moving structure.", TestGame.lastMessage(walker));

        rig.clickHitch(player);
        assertEquals("No animals are hitched to this cart.", TestGame.lastMessage(player));

        // With a horse attached, a player who is neither aboard nor holding a lead is refused and
        // receives no binding.
        rig.attachHorse(player, 1.5);
        ServerPlayer stranger = game.player("Sam", 5.5, 64, 1.5);
        rig.clickHitch(stranger);
        assertEquals("Board the cart, or hold a lead near the hitch, to take the reins.", TestGame.lastMessage(stranger));
        assertNull(Controls.serverBinding(stranger));

        // Once the first player holds the reins, a second player aboard is refused.
        rig.clickHitch(player);
        ServerPlayer second = rig.aboard("Kai");
        rig.clickHitch(second);
        assertEquals("Someone else is driving this cart.", TestGame.lastMessage(second));

        // Rolling the cart 90 degrees about Z makes it tipped, and that refusal also applies to a
        // lead holder on the ground.
        rig.cart.logicalPose().orientation().set(new Quaterniond().rotationZ(Math.PI / 2));
        ServerPlayer third = game.player("Lee", 1.5, 64, -2.0);
        holdLead(third);
        third.gameMode.rightClickEntity(game.level.getEntity(rig.hitch.renderId(0)));
        assertEquals("The cart has tipped over. Sneak and use an empty hand on it to set it upright.", TestGame.lastMessage(third));
    }
}
