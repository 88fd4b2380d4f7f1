// Stand-in for Sable's ClientSubLevelContainer: the client's copies of the server's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;

    ClientSubLevelContainer(ClientLevel level) {
        this.level = level;
    }

    /** Applies a sub-level's state as the server sends it: added on first sight, then re-posed. */
    public ClientSubLevel receive(UUID id, BoundingBox3i bounds, Pose3dc pose) {
        if (getSubLevel(id) instanceof ClientSubLevel known) {
            known.updatePose(pose);
            return known;
        }
        ClientSubLevel added = new ClientSubLevel(id, level, bounds, new Pose3d(pose));
        subLevels.add(added);
        return added;
    }
}
