/*
 * Drives a cart on the server by sending key bitmasks through Controls one tick at a time, and
 * checks the cart's speed, heading and position, the overload message, how a four-horse team lines
 * up, and when the driver lets go of the reins. Each test builds a CartRig on the shared game and
 * calls driver(), which hitches horses and then takes the reins. Only after that do key inputs
 * reach the cart. The helpers heading() and speed() read the cart's logical pose and velocity so
 * the assertions stay short.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 6 and 7, the server's part: keys drive the team and the cart, and the driver lets go. */
final class DriveTest {
    /**
     * JUnit 5 makes a new test instance for each test method, so each test gets its own game with
     * fresh ground.
     */
    private final TestGame game = new TestGame().ground(40);

    /** Horses led to their spots in front of the cart, attached, then the reins taken from the cart. */
    private ServerPlayer driver(CartRig rig, int horses) {
        ServerPlayer player = rig.aboard("Steve");
        // The order of these spots sets the team slots. One horse stands centred at x 1.5. Four
        // horses stand in two rows: slots 0 and 1 at z -3.0, nearer the cart, and slots 2 and 3 at
        // z -5.5, further forward.
        double[][] spots = horses == 1 ? new double[][] {{1.5, -3.5}} : new double[][] {{0.3, -3.0}, {2.7, -3.0}, {0.3, -5.5}, {2.7, -5.5}};
        for (double[] spot : spots) {
            rig.lead(player, EntityType.HORSE, spot[0], spot[1]);
            // Each animal is led to its spot and then attached by a click on the hitch, before the
            // next animal is led.
            rig.clickHitch(player);
        }
        game.tick(20);
        // With the team attached, one more click on the hitch from aboard hands this player the
        // reins.
        rig.clickHitch(player);
        // One tick with no keys pressed, so every test starts its own input from an idle cart.
        drive(player, 0, 1);
        return player;
    }

    /**
     * The same key mask is sent before every tick, so the ticks count is how long the keys are
     * held.
     */
    private void drive(ServerPlayer player, int keys, int ticks) {
        for (int i = 0; i < ticks; i++) {
            Controls.acceptInput(player, keys);
            game.tick(1);
        }
    }

    /**
     * Turns the cart's local forward direction, -Z, into world space. A nonzero x component means
     * the cart has turned.
     */
    private static Vec3 heading(CartRig rig) {
        return rig.cart.logicalPose().transformNormal(new Vec3(0, 0, -1));
    }

    private static double speed(CartRig rig) {
        return rig.cart.linearVelocity.length();
    }

    @Test
    void forwardBuildsSpeedAndBrakingHoldsTheCart() {
        CartRig rig = new CartRig(game);
        ServerPlayer player = driver(rig, 1);
        // Forward is toward -z here, so start.z minus the later z is the distance driven forward
        // along the track.
        Vec3 start = rig.world(1.5, 65, 1);
        // renderId(0) is the entity id of the slot-0 animal, which is looked up so the horse's own
        // movement can be checked as well.
        Entity horse = game.level.getEntity(rig.hitch.renderId(0));
        double horseStart = horse.getZ();
        drive(player, Controls.FORWARD, 60);
        assertTrue(start.z - rig.world(1.5, 65, 1).z > 2.0);
        assertTrue(horseStart - horse.getZ() > 2.0);
        assertTrue(speed(rig) > 1.0);
        drive(player, Controls.BRAKE, 40);
        assertTrue(speed(rig) < 0.05, "braked to " + speed(rig));
        // Pressing FORWARD and REVERSE together must not start the cart again after braking.
        drive(player, Controls.FORWARD | Controls.REVERSE, 40);
        assertTrue(speed(rig) < 0.05);
    }

    @Test
    void leftAndRightTurnTheCartAndBackReversesItSlowly() {
        for (int key : new int[] {Controls.LEFT, Controls.RIGHT}) {
            CartRig rig = new CartRig(game);
            ServerPlayer player = driver(rig, 1);
            drive(player, Controls.FORWARD | key, 100);
            // A right turn must swing the heading to positive x and a left turn to negative x, by
            // more than 0.2 in either case.
            assertTrue(heading(rig).x * (key == Controls.RIGHT ? 1 : -1) > 0.2, "heading " + heading(rig));
            // Removes this pass's driver before the next pass builds a new rig and boards another
            // "Steve" in the same game.
            game.level.getEntity(player.getId()).discard();
        }
        CartRig rig = new CartRig(new TestGame().ground(20));
        ServerPlayer player = rig.aboard("Kai");
        rig.attachHorse(player, 1.5);
        rig.clickHitch(player);
        Vec3 start = rig.world(1.5, 65, 1);
        for (int i = 0; i < 60; i++) {
            // The first tick sends no keys and the remaining 59 send REVERSE. The cart must roll
            // back more than 0.3 blocks toward +z while its speed stays under 1.2.
            Controls.acceptInput(player, i == 0 ? 0 : Controls.REVERSE);
            rig.game.tick(1);
        }
        double back = rig.world(1.5, 65, 1).z - start.z;
        assertTrue(back > 0.3 && speed(rig) < 1.2, "back " + back + " at " + speed(rig));
    }

    @Test
    void aLoadTooHeavyForTheTeamIsReported() {
        // A rig whose load is more than one horse can pull, going by the test's assertions.
        CartRig rig = new CartRig(game, 9, false, true);
        ServerPlayer player = driver(rig, 1);
        Vec3 start = rig.world(1.5, 65, 1);
        drive(player, Controls.FORWARD, 40);
        assertEquals("The team cannot pull this load.", TestGame.lastMessage(player));
        // Besides the message, the cart must stay within 0.1 blocks of where it started.
        assertTrue(start.distanceTo(rig.world(1.5, 65, 1)) < 0.1);
    }

    @Test
    void fourAnimalsWalkInTwoRowsAlongTheTrack() {
        CartRig rig = new CartRig(game);
        ServerPlayer player = driver(rig, 4);
        drive(player, Controls.FORWARD, 120);
        Entity[] team = new Entity[4];
        for (int slot = 0; slot < 4; slot++) team[slot] = game.level.getEntity(rig.hitch.renderId(slot));
        // The rear row is slots 0 and 1 and the front row is slots 2 and 3. Travel is toward -z,
        // so the rear row's smallest z must still lie more than a block behind the front row's
        // largest z.
        double rear = Math.min(team[0].getZ(), team[1].getZ());
        double front = Math.max(team[2].getZ(), team[3].getZ());
        assertTrue(rear - front > 1.0, "rows " + rear + " " + front);
        // The two animals in each row must also stand more than a block apart across the track.
        assertTrue(Math.abs(team[2].getX() - team[3].getX()) > 1.0 && Math.abs(team[0].getX() - team[1].getX()) > 1.0);
        assertTrue(rig.world(1.5, 65, 1).z < -4.0);
    }

    @Test
    void switchingTheHeldItemOrWalkingAwayLetsGoOfTheReins() {
        CartRig rig = new CartRig(game);
        ServerPlayer player = driver(rig, 1);
        // Moving the selected hotbar slot away from the held lead is enough; the next tick drops
        // the binding.
        player.getInventory().selected = 3;
        drive(player, 0, 1);
        assertNull(Controls.serverBinding(player));
        assertEquals("You let go of the reins.", TestGame.lastMessage(player));

        // Takes the reins again, then moves the player 8 blocks along +x so that distance alone
        // ends the binding.
        rig.clickHitch(player);
        player.setPos(player.position().add(8, 0, 0));
        drive(player, 0, 1);
        assertNull(Controls.serverBinding(player));
        assertEquals("You let go of the reins.", TestGame.lastMessage(player));
    }
}
