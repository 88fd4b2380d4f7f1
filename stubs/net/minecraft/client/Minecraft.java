// Stand-in for Minecraft 1.21.1's Minecraft: the client singleton holding the player, level, screen,
// options and renderers.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;

public final class Minecraft {
    /**
     * Made eagerly here and replaced by reset; the game sets it once, in its constructor, at
     * startup.
     */
    private static volatile Minecraft instance = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final GameRenderer gameRenderer = new GameRenderer(new ItemInHandRenderer(itemRenderer));

    /**
     * Takes no arguments here; the game's constructor takes the launch configuration.
     */
    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host side: starts a fresh client, with no player, level or screen and default options. */
    public static void reset() {
        instance = new Minecraft();
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
