// Stand-in for FML's ModList: the mods present in this game, as the host was told.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> present = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // An id only marked present counts as loaded yet has no container, unlike the game, where
        // every loaded mod has one.
        return present.contains(modId) || containers.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Mods outside this build (e.g. offroad) that the host says are installed. */
    void markPresent(String modId) {
        present.add(modId);
    }

    void add(ModContainer container) {
        containers.put(container.getModId(), container);
    }
}
