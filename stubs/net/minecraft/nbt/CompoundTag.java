// Stand-in for Minecraft 1.21.1's CompoundTag: an NBT map of named tags, read the game's forgiving way.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** The plain value tags (byte, int, long, double, string, int array) under the game's ids. */
    private record Value(byte id, Object value) implements Tag {
        @Override
        public byte getId() { return id; }

        @Override
        public boolean equals(Object o) { return o instanceof Value v && v.id == id && Objects.deepEquals(v.value, value); }

        @Override
        public int hashCode() { return 31 * id + (value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode()); }

        @Override
        public String toString() {
            return switch (id) {
                case TAG_BYTE -> value + "b";
                case TAG_LONG -> value + "L";
                case TAG_DOUBLE -> value + "d";
                case TAG_STRING -> quote((String) value);
                case TAG_INT_ARRAY -> Arrays.stream((int[]) value).mapToObj(String::valueOf)
                        .collect(Collectors.joining(",", "[I;", "]"));
                default -> String.valueOf(value);
            };
        }
    }

    /** Returns the tag the key held before, or null. */
    public Tag put(String key, Tag tag) { return tags.put(key, Objects.requireNonNull(tag)); }

    private void put(String key, int id, Object value) { tags.put(key, new Value((byte) id, value)); }

    private Object value(String key, int type) {
        return contains(key, type) ? ((Value) tags.get(key)).value : null;
    }

    // Any numeric tag reads as any number type; a double rounds down, as the game does.
    private long number(String key) {
        return value(key, TAG_ANY_NUMERIC) instanceof Number n ? n instanceof Double d ? (long) Math.floor(d) : n.longValue() : 0;
    }

    /** Stored as four ints, most significant first, as the game does. */
    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("Not a UUID: " + key);
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean hasUUID(String key) { return value(key, TAG_INT_ARRAY) instanceof int[] a && a.length == 4; }

    public void putLong(String key, long value) { put(key, TAG_LONG, value); }

    public long getLong(String key) { return number(key); }

    public void putInt(String key, int value) { put(key, TAG_INT, value); }

    public int getInt(String key) { return (int) number(key); }

    public void putDouble(String key, double value) { put(key, TAG_DOUBLE, value); }

    public double getDouble(String key) {
        return value(key, TAG_ANY_NUMERIC) instanceof Number n ? n.doubleValue() : 0;
    }

    public void putString(String key, String value) { put(key, TAG_STRING, Objects.requireNonNull(value)); }

    public String getString(String key) { return value(key, TAG_STRING) instanceof String s ? s : ""; }

    public void putBoolean(String key, boolean value) { put(key, TAG_BYTE, (byte) (value ? 1 : 0)); }

    public boolean getBoolean(String key) { return (byte) number(key) != 0; }

    /** The array is kept, not copied, as the game does. */
    public void putIntArray(String key, int[] value) { put(key, TAG_INT_ARRAY, value); }

    public int[] getIntArray(String key) { return value(key, TAG_INT_ARRAY) instanceof int[] a ? a : new int[0]; }

    /** The stored compound, or a new empty one (not stored) when absent or of another type. */
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The stored list, or a new empty one when absent or holding another element type. */
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /** TAG_ANY_NUMERIC matches any of the number tags (ids 1 to 6). */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        int id = tag.getId();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public void remove(String key) { tags.remove(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String s) {
        // Always uses double quotes and escapes any inside. The game's SNBT switches to single
        // quotes when the text holds a double quote.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
