// Stand-in for Sable's SubLevelContainer: the sub-levels of one level.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    protected final List<SubLevel> subLevels = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T extends SubLevelContainer> T getContainer(Level level) {
        return (T) CONTAINERS.computeIfAbsent(level, key -> key instanceof ServerLevel server
                ? new ServerSubLevelContainer(server)
                : key instanceof ClientLevel client ? new ClientSubLevelContainer(client) : null);
    }

    public List<SubLevel> getAllSubLevels() {
        return List.copyOf(subLevels);
    }

    public SubLevel getSubLevel(UUID id) {
        for (SubLevel subLevel : getAllSubLevels()) if (subLevel.getUniqueId().equals(id)) return subLevel;
        return null;
    }

    /** Sub-levels whose world bounds meet the box. */
    public List<SubLevel> queryIntersecting(BoundingBox3d box) {
        return getAllSubLevels().stream().filter(subLevel -> subLevel.worldBounds().intersects(box)).toList();
    }
}
