// Stand-in for NeoForge 21.1's RegisterClientExtensionsEvent: where mods attach client extensions
// to their items.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) ItemRenderer.registerExtensions(item, extensions);
    }
}
