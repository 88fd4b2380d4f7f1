/*
 * Checks that the mod's tag data and English text come out as the game reads them: which spawned
 * animals DraftAnimals accepts, the hitch item's hover lines, and a translated message with its
 * two numbers filled in.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** The mod's data and text, read as the game reads them. */
final class ResourcesTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own TestGame and
     * level.
     */
    private final TestGame game = new TestGame();

    @Test
    void theDraftAnimalTagDecidesWhichAnimalsAreEligible() {
        assertTrue(DraftAnimals.eligible(game.spawn(EntityType.HORSE, 0, 64, 0)));
        assertTrue(DraftAnimals.eligible(game.spawn(EntityType.WOLF, 0, 64, 0)));
        assertFalse(DraftAnimals.eligible(game.spawn(EntityType.CHICKEN, 0, 64, 0)));
    }

    @Test
    void theHitchTooltipAndMessagesReadAsSentences() {
        List<Component> tooltip = new ArrayList<>();
        // The list starts empty, so the expected list is exactly what appendHoverText adds; the
        // empty string is the blank line between the two paragraphs.
        HarnessMod.HITCH_ITEM.get().appendHoverText(new ItemStack(HarnessMod.HITCH_ITEM.get()), Item.TooltipContext.EMPTY,
                tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Lead a draft animal in front of the hitch,",
                "then use the hitch to harness it to the assembled cart.", "",
                "Hold a lead and use the hitch, the cart or a hitched animal",
                "to take the reins and drive from the ground,",
                "or board the cart and use the hitch to drive from the cart."),
                tooltip.stream().map(Component::getString).toList());
        assertEquals("Hitched: 2 of 8 animals.", Component.translatable("message.aeronautics_harness.team_size", 2, 8).getString());
    }
}
