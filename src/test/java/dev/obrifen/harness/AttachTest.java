/*
 * Checks how an empty-hand click on the hitch of an assembled cart takes an animal off the
 * player's lead and into the hitch's team. Each test builds a default CartRig on ground and a
 * player aboard it. It spawns and leads animals at chosen world positions, clicks the hitch, then
 * reads the team size, the leash holders and the last chat message. The team cap in HarnessConfig
 * is shared state, so the test that lowers it puts it back.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.horse.Horse;

import org.junit.jupiter.api.Test;

/** Job 4: a click on the hitch attaches the nearest animal the player leads. */
final class AttachTest {
    private final TestGame game = new TestGame().ground(12);
    private final CartRig rig = new CartRig(game);
    private final ServerPlayer player = rig.aboard("Steve");

    @Test
    void theNearestEligibleAnimalInFrontIsAttached() {
        Horse far = rig.lead(player, EntityType.HORSE, 1.5, -5.5);
        // The near horse is about 2.5 blocks from the hitch and the far one about 5, so the first
        // click must pick the near one.
        Horse near = rig.lead(player, EntityType.HORSE, 1.0, -3.0);
        rig.clickHitch(player);

        assertEquals(1, rig.hitch.teamSize());
        assertTrue(rig.hitch.isLinkedTo(0, near.getUUID()));
        // An attached animal is off the lead, while the other horse stays on it and no lead item
        // is dropped.
        assertNull(near.getLeashHolder());
        assertEquals(player, far.getLeashHolder());
        assertEquals("Hitched: 1 of 8 animals.", TestGame.lastMessage(player));
        assertTrue(game.drops().isEmpty());

        // A second click takes the far horse, which is still led and still within the six-block
        // range.
        rig.clickHitch(player);
        assertEquals(2, rig.hitch.teamSize());
        assertEquals("Hitched: 2 of 8 animals.", TestGame.lastMessage(player));
    }

    @Test
    void aHitchInTheLevelAnAnimalBehindAndAFullTeamAreRefused() {
        BlockPos loose = new BlockPos(8, 64, 8);
        // This hitch is set straight into the level and never assembled, which is the case the
        // first message refuses.
        game.level.setBlock(loose, HarnessMod.HITCH.get().defaultBlockState(), 3);
        ServerPlayer walker = game.player("Alex", 8.5, 64, 10.5);
        rig.lead(walker, EntityType.HORSE, 8.5, 6.0);
        TestGame.click(walker, TestGame.hit(loose, net.minecraft.core.Direction.NORTH, 0, 0));
        assertEquals("Assemble the cart first: the hitch must be part of a moving structure.", TestGame.lastMessage(walker));

        // z 4.5 is south of the deck, behind a hitch that faces north.
        rig.lead(player, EntityType.HORSE, 1.5, 4.5);
        rig.clickHitch(player);
        assertEquals("Bring the animal in front of the hitch, within 6 blocks.", TestGame.lastMessage(player));
        assertEquals(0, rig.hitch.teamSize());

        HarnessConfig.MAX_TEAM_SIZE.set(2);
        rig.attachHorse(player, 0.0);
        rig.attachHorse(player, 3.0);
        // With a cap of 2, the third horse is refused and the count stays 2.
        rig.attachHorse(player, 1.5);
        assertEquals(2, rig.hitch.teamSize());
        assertEquals("The team is full: a hitch takes at most 2 animals.", TestGame.lastMessage(player));
        // The cap is reset because other tests expect the "of 8" text.
        HarnessConfig.MAX_TEAM_SIZE.set(8);
    }

    @Test
    void anotherPlayersAnimalABabyAndAnAnimalOutsideTheTagAreNotTaken() {
        // All three animals stand in front and are led, so they are refused only for an owner, for
        // being a baby, or for being a chicken.
        Wolf owned = rig.lead(player, EntityType.WOLF, 1.5, -3.0);
        owned.setOwnerUUID(UUID.randomUUID());
        Mob baby = rig.lead(player, EntityType.HORSE, 0.5, -3.0);
        baby.setBaby(true);
        rig.lead(player, EntityType.CHICKEN, 2.5, -3.0);
        rig.clickHitch(player);
        assertEquals(0, rig.hitch.teamSize());
    }
}
