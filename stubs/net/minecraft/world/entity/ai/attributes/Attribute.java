// Stand-in for Minecraft 1.21.1's Attribute: a named entity stat with its default value.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
}
