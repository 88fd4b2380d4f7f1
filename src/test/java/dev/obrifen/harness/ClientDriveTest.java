/*
 * Drives a cart from the client side through a ClientPacketListener tied to the server level.
 * drivenCart must run first: it builds the cart, stands the player on it, attaches a horse, takes
 * the reins, and ticks once so the client gets its binding. Key states set on the shared Options
 * are sent on each client tick and read back on the server through Controls, while the player's
 * own movement input is checked on client.player.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 5, 6, 7, 16 and 21 from the client: the session, the keys, letting go, and wheel spin. */
final class ClientDriveTest {
    private final TestGame game = new TestGame();
    private final ServerPlayer player = game.player(0, 64, 0);
    private final ClientPacketListener client = ClientPacketListener.connect(game.level, player);
    private final Options keys = Minecraft.getInstance().options;

    private CartRig drivenCart() {
        game.ground(30);
        CartRig rig = new CartRig(game);
        player.setPos(rig.world(1.5, 66, 1.0));
        rig.attachHorse(player, 1.5);
        rig.clickHitch(player);
        client.tick();
        return rig;
    }

    /**
     * Holds the keys for exactly one client tick, then returns the mask the server read at the
     * current game time.
     */
    private int keysFor(KeyMapping... held) {
        for (KeyMapping key : held) key.setDown(true);
        client.tick();
        for (KeyMapping key : held) key.setDown(false);
        return Controls.read(player, game.level.getGameTime(), Controls.serverBinding(player));
    }

    @Test
    void theKeysDriveTheCartInsteadOfWalkingThePlayer() {
        CartRig rig = drivenCart();
        assertNotNull(Controls.activeBinding(client.player));
        assertEquals(Controls.FORWARD | Controls.LEFT, keysFor(keys.keyUp, keys.keyLeft));
        assertEquals(Controls.RIGHT | Controls.REVERSE, keysFor(keys.keyDown, keys.keyRight));
        // Jump brakes and hides the forward key held with it, and shift gives no travel keys at
        // all.
        assertEquals(Controls.BRAKE, keysFor(keys.keyJump, keys.keyUp));
        assertEquals(0, keysFor(keys.keyShift, keys.keyUp));
        assertEquals(1.0F, client.player.input.forwardImpulse);

        Vec3 start = rig.world(1.5, 65, 1);
        keys.keyUp.setDown(true);
        for (int i = 0; i < 60; i++) client.tick();
        // Holding forward for 60 ticks must move the deck more than two blocks north, with no
        // walking input reaching the player.
        assertTrue(start.z - rig.world(1.5, 65, 1).z > 2.0);
        assertEquals(0.0F, client.player.input.forwardImpulse);
        assertTrue(!client.player.input.up);
    }

    @Test
    void afterLettingGoOrLoggingOutTheKeysWalkAgain() {
        CartRig rig = drivenCart();
        // Changing the selected slot lets go of the reins two ticks later, and the up key walks
        // the player again.
        player.getInventory().selected = 4;
        client.tick();
        client.tick();
        assertEquals("You let go of the reins.", client.player.messages().getLast().getString());
        assertNull(Controls.activeBinding(client.player));
        keys.keyUp.setDown(true);
        client.tick();
        assertEquals(1.0F, client.player.input.forwardImpulse);

        player.getInventory().selected = 0;
        rig.clickHitch(player);
        client.tick();
        assertNotNull(Controls.activeBinding(client.player));
        client.disconnect();
        // Disconnecting drops the binding, and after one server tick another player can take the
        // reins.
        assertNull(Controls.activeBinding(client.player));
        game.tick(1);
        ServerPlayer next = rig.aboard("Alex");
        rig.clickHitch(next);
        assertTrue(TestGame.lastMessage(next).startsWith("You take the reins"));
    }

    @Test
    void aWheelTurnsByTheDistanceItRollsOverItsRadius() {
        game.ground(30);
        CartRig rig = new CartRig(game, 4, true, false);
        for (int i = 0; i < 10; i++) client.tick();
        CartAxleEntity axle = (CartAxleEntity) client.level.getBlockEntity(rig.axles.getFirst().getBlockPos());
        float before = axle.angle(1.0F);
        Vec3 start = rig.world(1.5, 65, 1.5);
        // The cart moves north at one block a tick; the angle turned must equal the distance
        // rolled over the radius 0.53, so rolling 1.06 blocks gives 2 radians.
        rig.cart.linearVelocity.set(0, 0, -1);
        for (int i = 0; i < 10; i++) client.tick();
        double rolled = start.distanceTo(rig.world(1.5, 65, 1.5));
        assertEquals(rolled / 0.53, Math.abs(axle.angle(1.0F) - before), 0.05);
    }
}
