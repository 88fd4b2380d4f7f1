/*
 * Runs seven ways of letting a hitched horse go, each in a fresh game. It first checks that the
 * horse is under draft control with its MOVE goals disabled. It then lets the horse go and ticks
 * twice. The team must then be empty, exactly one lead must lie in the level, and the link tag
 * must be gone. A horse still alive must also have draft control and every goal flag back.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 8: every way an animal comes off the hitch gives back one lead and the animal's own AI. */
final class UnhitchTest {
    @Test
    void eachWayOfLettingGoDropsOneLeadAndRestoresTheAnimal() {
        // Map.of fixes no iteration order, so the ways run in any order, and each builds its own
        // game, so none leaves state for the next; straying is produced by moving the horse 12
        // blocks toward -z.
        Map<String, BiConsumer<CartRig, Mob>> ways = Map.of(
                "click without a lead", (rig, horse) -> {
                    ServerPlayer player = rig.game.level.players().getFirst();
                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    // With the main hand emptied, this click on the horse is the lead-less click
                    // the way is named for.
                    player.gameMode.rightClickEntity(horse);
                },
                "death", (rig, horse) -> horse.kill(),
                "another dimension", (rig, horse) -> horse.remove(Entity.RemovalReason.CHANGED_DIMENSION),
                "straying", (rig, horse) -> horse.setPos(horse.position().add(0, 0, -12)),
                "no longer eligible", (rig, horse) -> horse.setBaby(true),
                "hitch broken", (rig, horse) -> rig.game.level.players().getFirst().gameMode.destroyBlock(rig.hitch.getBlockPos()),
                "hitch moved", (rig, horse) -> ((ServerSubLevelContainer) SubLevelContainer.getContainer(rig.game.level))
                        .assemble(List.of(rig.hitch.getBlockPos())));
        ways.forEach((way, letGo) -> {
            TestGame game = new TestGame().ground(20);
            CartRig rig = new CartRig(game);
            Mob horse = rig.attachHorse(rig.aboard("Steve"), 1.5);
            game.tick(2);
            assertTrue(HarnessMod.isDraftControlled(horse));
            assertTrue(horse.goalSelector.isControlFlagDisabled(Goal.Flag.MOVE));

            letGo.accept(rig, horse);
            game.tick(2);
            assertEquals(0, rig.hitch.teamSize(), way);
            // A second lead or any other dropped item fails this check.
            assertEquals(List.of(Items.LEAD), game.drops().stream().map(ItemStack::getItem).toList(), way);
            assertFalse(horse.getPersistentData().contains(HarnessMod.LINK), way);
            // Killed or removed horses skip the control checks.
            if (horse.isAlive()) {
                assertFalse(HarnessMod.isDraftControlled(horse), way);
                for (Goal.Flag flag : Goal.Flag.values()) assertFalse(horse.goalSelector.isControlFlagDisabled(flag), way);
            }
        });
    }
}
