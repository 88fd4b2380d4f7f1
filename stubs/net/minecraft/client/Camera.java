// Stand-in for Minecraft 1.21.1's Camera: the point and rotations the frame is drawn from.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private float xRot;
    private float yRot;

    /** Host side: puts the camera at the entity's interpolated eye, looking the way it looks. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        position = entity.getEyePosition(partialTick);
        // Unlike Minecraft's camera, these rotations ignore the partial tick.
        xRot = entity.getXRot();
        yRot = entity.getYRot();
    }

    /** Host side: moves the camera, as Sable does into a sub-level's plot for its highlight. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
