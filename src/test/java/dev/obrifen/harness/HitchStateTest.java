/*
 * Checks that a hitch's saved data survives a save and load round trip, and that a client joining
 * later receives the team, the driver holding the reins, and the mounted wheels, which then show
 * up in a drawn frame. A second test leads a sitting wolf and a sitting camel to the hitch and
 * checks that hitching makes them stand and puts them under draft control. It also checks that
 * ending one animal's link ends only that animal's control.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Jobs 14 (the hitch's part) and 15: the hitch's saved and synced state, and animals made to stand. */
final class HitchStateTest {
    private final TestGame game = new TestGame().ground(12);
    private final CartRig rig = new CartRig(game);
    private final ServerPlayer player = game.player(4.5, 64, -1.0);

    @Test
    void hitchTeamAndPlotSurviveSavingAndAJoiningClientGetsTheTeamTheReinsDriverAndTheWheels() {
        // Two horses are attached side by side, at x 0.3 and 2.7.
        Mob horse = rig.attachHorse(player, 0.3);
        Mob second = rig.attachHorse(player, 2.7);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        // Right-clicking a hitched horse while holding a lead gives this player the reins from the
        // ground.
        player.gameMode.rightClickEntity(horse);
        var registries = game.level.registryAccess();

        var saved = rig.hitch.saveWithoutMetadata(registries);
        var loaded = new HitchEntity(rig.hitch.getBlockPos(), rig.hitch.getBlockState());
        loaded.loadWithComponents(saved, registries);
        // The hitch's own UUID and the Plot UUID, which must equal the cart's id, both come back
        // unchanged after loading.
        assertEquals(saved.getUUID("Hitch"), loaded.saveWithoutMetadata(registries).getUUID("Hitch"));
        assertEquals(rig.cart.getUniqueId(), loaded.saveWithoutMetadata(registries).getUUID("Plot"));
        assertTrue(loaded.isLinkedTo(0, horse.getUUID()));
        // The reins driver is not written to the save data, yet the client below still receives
        // it, so it travels only in the synced state.
        assertFalse(saved.contains("ReinsDriver"));

        ClientPacketListener client = ClientPacketListener.connect(game.level, player);
        var synced = (HitchEntity) client.level.getBlockEntity(rig.hitch.getBlockPos());
        assertEquals(List.of(horse.getId(), second.getId()), List.of(synced.renderId(0), synced.renderId(1)));
        assertEquals(player.getUUID(), synced.reinsDriver());
        var axle = (CartAxleEntity) client.level.getBlockEntity(rig.axles.getFirst().getBlockPos());
        assertSame(CartWheels.Wheel.WOODEN.geometry, axle.wheel());
        RecordingBufferSource frame = client.frame(0);
        assertFalse(frame.vertices(RenderTest.wood("brown_terracotta")).isEmpty());
        // A wooden wheel draws 12 sides of 20 vertices in dark wood. More than twice that amount
        // means both wheels on the axle are drawn.
        assertTrue(frame.vertices(RenderTest.wood("stripped_dark_oak_log")).size() > 2 * 12 * 20);
    }

    @Test
    void sittingAnimalsStandWhileHitchedAndControlEndsWithTheLink() {
        Wolf wolf = rig.lead(player, EntityType.WOLF, 1.0, -3.0);
        wolf.setInSittingPose(true);
        Camel camel = rig.lead(player, EntityType.CAMEL, 2.5, -4.0);
        camel.sitDown();
        // Two clicks on the hitch while both animals are on leads attach both of them.
        rig.clickHitch(player);
        rig.clickHitch(player);
        game.tick(1);
        assertFalse(wolf.isInSittingPose());
        assertFalse(camel.isCamelSitting());
        assertTrue(HarnessMod.isDraftControlled(wolf));

        // The player's right click on the hitched wolf ends its link. After a tick the wolf is no
        // longer under draft control, while the camel still is.
        player.gameMode.rightClickEntity(wolf);
        game.tick(1);
        assertFalse(HarnessMod.isDraftControlled(wolf));
        assertTrue(HarnessMod.isDraftControlled(camel));
    }
}
