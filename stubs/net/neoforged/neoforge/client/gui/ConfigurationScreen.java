// Stand-in for NeoForge 21.1's ConfigurationScreen: the generated config menu of one mod.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public final class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    /** The parent is the screen it returns to when closed. */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        // Nothing here returns to the parent on close, unlike NeoForge's screen.
        this.parent = parent;
    }

    public ModContainer getContainer() {
        return container;
    }
}
