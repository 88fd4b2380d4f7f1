// Stand-in for Sable's ClientSubLevel: the client's copy of a sub-level, drawn between its last
// two poses.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientSubLevel extends SubLevel {
    private final Pose3d previous;

    public ClientSubLevel(UUID id, ClientLevel level, BoundingBox3i bounds, Pose3d pose) {
        super(id, level, bounds, pose);
        previous = new Pose3d(pose);
    }

    /** Takes a new pose from the server, keeping the last one to draw between. */
    public void updatePose(Pose3dc pose) {
        previous.set(logicalPose());
        logicalPose().set(pose);
    }

    public Pose3dc renderPose(float partialTick) {
        Pose3d pose = new Pose3d(logicalPose());
        previous.position().lerp(logicalPose().position(), partialTick, pose.position());
        previous.orientation().slerp(logicalPose().orientation(), partialTick, pose.orientation());
        return pose;
    }
}
