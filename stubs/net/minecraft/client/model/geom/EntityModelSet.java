// Stand-in for Minecraft 1.21.1's EntityModelSet: a plain holder handed to item renderers.
package net.minecraft.client.model.geom;

public final class EntityModelSet {
}
