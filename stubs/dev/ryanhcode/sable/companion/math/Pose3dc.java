// Stand-in for Sable's Pose3dc: read-only pose of a sub-level mapping plot-local coordinates to world,
// world = position + orientation * ((local - rotationPoint) * scale).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();
    Quaterniondc orientation();
    Vector3dc rotationPoint();
    Vector3dc scale();

    // Transforms the argument in place and returns it.
    default Vector3d transformPosition(Vector3d v) {
        return orientation().transform(v.sub(rotationPoint()).mul(scale())).add(position());
    }

    // Directions only turn with the orientation; scale and translation leave them alone.
    default Vector3d transformNormal(Vector3d v) { return orientation().transform(v); }

    default Vec3 transformPosition(Vec3 v) { return vec3(transformPosition(joml(v))); }
    default Vec3 transformNormal(Vec3 v) { return vec3(transformNormal(joml(v))); }

    default Vec3 transformPositionInverse(Vec3 v) {
        return vec3(orientation().transformInverse(joml(v).sub(position())).div(scale().x(), scale().y(), scale().z())
                .add(rotationPoint()));
    }

    default Vec3 transformNormalInverse(Vec3 v) { return vec3(orientation().transformInverse(joml(v))); }

    private static Vector3d joml(Vec3 v) { return new Vector3d(v.x, v.y, v.z); }
    private static Vec3 vec3(Vector3d v) { return new Vec3(v.x, v.y, v.z); }
}
