// Stand-in for Minecraft 1.21.1's OverlayTexture: the packed overlay (hurt/white flash) coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0 (no white flash) and v 10 (not hurt), packed as v << 16 | u. */
    public static final int NO_OVERLAY = 10 << 16;
}
