// Stand-in for Offroad's OffroadDataComponents: its item component types.
package dev.ryanhcode.offroad.index;

import dev.ryanhcode.offroad.content.components.TireLike;

import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class OffroadDataComponents {
    public static final DataComponentType<TireLike> TIRE = new DataComponentType<>("offroad:tire", tire -> {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("radius", tire.radius());
        tag.putDouble("friction", tire.minimumFriction());
        tag.putDouble("rotation_x", tire.rotation().x);
        tag.putDouble("rotation_y", tire.rotation().y);
        tag.putDouble("rotation_z", tire.rotation().z);
        tag.putDouble("offset_x", tire.offset().x);
        tag.putDouble("offset_y", tire.offset().y);
        tag.putDouble("offset_z", tire.offset().z);
        tire.model().ifPresent(model -> tag.putString("model", model.toString()));
        return tag;
    }, saved -> {
        CompoundTag tag = (CompoundTag) saved;
        return new TireLike((float) tag.getDouble("radius"),
                new Vec3(tag.getDouble("rotation_x"), tag.getDouble("rotation_y"), tag.getDouble("rotation_z")),
                new Vec3(tag.getDouble("offset_x"), tag.getDouble("offset_y"), tag.getDouble("offset_z")),
                tag.contains("model") ? Optional.of(ResourceLocation.parse(tag.getString("model"))) : Optional.empty(),
                (float) tag.getDouble("friction"));
    });
}
