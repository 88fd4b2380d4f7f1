// Stand-in for Minecraft 1.21.1's Items: the vanilla items the mod and its host use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * A plain Item here, not Minecraft's LeadItem, so using a lead on a fence does nothing.
     */
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
    }
}
