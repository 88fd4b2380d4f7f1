// Stand-in for Sable's MassData: a body's mass and how hard it is to push at a point.
package dev.ryanhcode.sable.api.physics.mass;

import org.joml.Vector3dc;

public interface MassData {
    boolean isInvalid();

    double getInverseMass();

    /** In plot coordinates. */
    Vector3dc getCenterOfMass();

    /** 1 / effective mass for an impulse along the plot-local normal at the plot-local point. */
    double getInverseNormalMass(Vector3dc point, Vector3dc normal);
}
