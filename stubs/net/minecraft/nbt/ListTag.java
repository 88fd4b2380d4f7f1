// Stand-in for Minecraft 1.21.1's ListTag: an NBT list whose elements all share one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    /** Like the game, a tag of another type than the list's elements is refused. */
    public boolean add(Tag tag) {
        if (!tags.isEmpty() && tag.getId() != getElementType())
            throw new UnsupportedOperationException("Adding tag of type " + tag.getId() + " to list of " + getElementType());
        return tags.add(tag);
    }

    public int size() { return tags.size(); }

    /** A new empty compound when out of range or not a compound, as the game reads. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public boolean isEmpty() { return tags.isEmpty(); }

    public byte getElementType() { return tags.isEmpty() ? 0 : tags.get(0).getId(); }

    @Override
    public byte getId() { return TAG_LIST; }

    // Needed so that compounds holding lists compare by content.
    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
