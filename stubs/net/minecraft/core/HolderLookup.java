// Stand-in for Minecraft 1.21.1's HolderLookup: access to registries while reading and writing data.
package net.minecraft.core;

public interface HolderLookup<T> {
    /**
     * Empty here; the game's Provider can look up a registry by its key.
     */
    interface Provider {
    }
}
