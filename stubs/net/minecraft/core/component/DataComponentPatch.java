// Stand-in for Minecraft 1.21.1's DataComponentPatch: changes to a set of item data components.
package net.minecraft.core.component;

import java.util.Map;

public final class DataComponentPatch {
    public static final class Builder {
        private final Map<DataComponentType<?>, Object> target;

        /**
         * Writes straight into the caller's map, while the game's builder keeps its own map and
         * makes a patch with build().
         */
        public Builder(Map<DataComponentType<?>, Object> target) {
            this.target = target;
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            target.put(type, value);
            return this;
        }
    }
}
