// Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher: a plain holder handed to item renderers.
package net.minecraft.client.renderer.blockentity;

public final class BlockEntityRenderDispatcher {
}
