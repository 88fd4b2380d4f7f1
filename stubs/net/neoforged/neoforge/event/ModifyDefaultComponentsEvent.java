// Stand-in for NeoForge 21.1's ModifyDefaultComponentsEvent: mods change items' default components.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class ModifyDefaultComponentsEvent extends Event implements IModBusEvent {
    public void modify(ItemLike item, Consumer<DataComponentPatch.Builder> patch) {
        // The patch is discarded here; NeoForge applies it to the item.
        patch.accept(new DataComponentPatch.Builder(item.asItem().components()));
    }
}
