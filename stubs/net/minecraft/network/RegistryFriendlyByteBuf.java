// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: the play-phase buffer payload codecs use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The game's constructor also takes a RegistryAccess, which its registryAccess() returns.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
