// Stand-in for Offroad's TireLike: the item component that makes a stack a tire.
package dev.ryanhcode.offroad.content.components;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Rotation is in degrees about X, Y, Z; the model, if any, is a partial model id drawn in its place. */
public record TireLike(float radius, Vec3 rotation, Vec3 offset, Optional<ResourceLocation> model,
        float minimumFriction) {
}
