// Stand-in for FML's ModConfig: a mod's config file of one type.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public enum Type {
        CLIENT,
        SERVER
    }
}
