// Stand-in for Minecraft 1.21.1's Component: chat text, literal or translated through Language.
package net.minecraft.network.chat;

public interface Component {
    /** The text as a player reads it, siblings included. */
    String getString();

    static MutableComponent translatable(String key) { return new MutableComponent(key, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, null, args); }

    static MutableComponent literal(String text) { return new MutableComponent(null, text, new Object[0]); }

    static MutableComponent empty() { return literal(""); }
}
