// Stand-in for Minecraft 1.21.1's DataComponentType: the key of one kind of item data, with how its
// values are written into a saved stack and read back.
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new ConcurrentHashMap<>();
    private final String name;
    private final Function<T, Tag> encoder;
    private final Function<Tag, T> decoder;

    public DataComponentType(String name, Function<T, Tag> encoder, Function<Tag, T> decoder) {
        this.name = name;
        this.encoder = encoder;
        this.decoder = decoder;
        // The game holds component types in a registry and encodes them with codecs. Here a global
        // name table is used instead, and a later type with the same name silently replaces the
        // earlier one.
        BY_NAME.put(name, this);
    }

    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    public String name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public Tag encode(Object value) {
        return encoder.apply((T) value);
    }

    public T decode(Tag tag) {
        return decoder.apply(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
