/*
 * Loads the mod through ModLoader for the client side with no other mods present, then checks what
 * ended up in the game registries. It checks the mod's own blocks, items and block entity types,
 * the old ids that now resolve to current objects, the two network payload ids, the single
 * creative tab section, and the default of each config type. ownPaths() narrows each registry to
 * this mod's namespace so that vanilla entries do not affect the comparisons.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** Job 1: the host loads the mod as the game does. */
final class HarnessModTest {
    /**
     * The order of this list matters: it is compared with the registry's key order and with the
     * creative section's item order.
     */
    private static final List<String> ITEMS = List.of("hitch", "cart_axle", "wooden_wheel", "iron_rim_wheel",
            "large_wooden_wheel", "large_iron_rim_wheel", "wide_wheel", "large_wide_wheel");

    @Test
    void loadingRegistersBlocksItemsAliasesPayloadsCreativeSectionAndConfigs() {
        var mod = ModLoader.load(Dist.CLIENT, Set.of());

        // Only the hitch and the cart axle are blocks. All eight entries in ITEMS are items, which
        // include the wheel items.
        assertEquals(List.of("hitch", "cart_axle"), ownPaths(BuiltInRegistries.BLOCK));
        assertEquals(ITEMS, ownPaths(BuiltInRegistries.ITEM));
        assertEquals(List.of("hitch", "cart_axle"), ownPaths(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertSame(HarnessMod.HITCH_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(HarnessMod.id("hitch")));
        // The old hitch ids resolve to the current hitch block and hitch item.
        for (String old : List.of("rope_hitch", "rigid_hitch")) {
            assertSame(HarnessMod.HITCH.get(), BuiltInRegistries.BLOCK.get(HarnessMod.id(old)));
            assertSame(HarnessMod.HITCH_ITEM.get(), BuiltInRegistries.ITEM.get(HarnessMod.id(old)));
        }
        // The old harness and reins item ids resolve to the vanilla lead.
        for (String old : List.of("harness", "reins")) assertSame(Items.LEAD, BuiltInRegistries.ITEM.get(HarnessMod.id(old)));
        assertEquals(Set.of(HarnessMod.id("controls"), HarnessMod.id("drive_session")), NetworkRegistry.payloadIds());

        var section = SimulatedRegistrate.sections().getFirst();
        assertEquals(1, SimulatedRegistrate.sections().size());
        assertEquals(HarnessMod.id("animal_harness"), section.id());
        assertEquals(ITEMS.stream().map(HarnessMod::id).toList(), section.items());

        // Maps each config type to the default of its spec's first value. Collectors.toMap throws
        // on a repeated key, so this also requires at most one config per type.
        Map<ModConfig.Type, Object> defaults = mod.getConfigs().stream().collect(Collectors.toMap(ModConfig::type,
                config -> config.spec().getValues().getFirst().get()));
        assertEquals(Map.of(ModConfig.Type.CLIENT, true, ModConfig.Type.SERVER, 8), defaults);
        // The team-size setting rejects any value above TEAM_LIMIT with an
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HarnessConfig.MAX_TEAM_SIZE.set(HarnessConfig.TEAM_LIMIT + 1));
    }

    /**
     * Returns the paths of this mod's keys in the registry's own iteration order, which the list
     * assertions depend on.
     */
    private static List<String> ownPaths(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(HarnessMod.ID)).map(ResourceLocation::getPath).toList();
    }
}
