// Stand-in for Minecraft 1.21.1's RenderType: a named draw state, here just its name and texture.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", null);
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Entity geometry with alpha-cutout and both faces drawn, textured by the given image. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType lines() {
        return LINES;
    }

    /** Block geometry from the block atlas, cut out and mipmapped. */
    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    @Override
    public boolean equals(Object o) {
        // Each entityCutoutNoCull call makes a new object; comparing by name and texture makes
        // equal calls share one recorder, as the game's cached instances would.
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
