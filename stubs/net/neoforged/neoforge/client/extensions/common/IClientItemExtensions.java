// Stand-in for NeoForge 21.1's IClientItemExtensions: an item's client-side render hooks.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /** The renderer for items whose model parent is builtin/entity; by default one that draws nothing. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        Minecraft minecraft = Minecraft.getInstance();
        // A new renderer per call; NeoForge returns the game's shared one.
        return new BlockEntityWithoutLevelRenderer(minecraft.getBlockEntityRenderDispatcher(),
                minecraft.getEntityModels());
    }
}
