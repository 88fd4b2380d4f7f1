/*
 * Links cart wheels and the offroad tire component in both directions. addComponents gives every
 * cart wheel item a default tire whose radius is the wheel's geometry radius. geometry turns a
 * stack carrying a tire back into CartWheels.Geometry, or null when the radius is not finite, not
 * positive or above CartWheels.MAX_RADIUS.
 */
package dev.obrifen.harness;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

final class OffroadWheels {
    private OffroadWheels() {
    }

    static void addComponents(ModifyDefaultComponentsEvent event) {
        for (var wheel : CartWheels.Wheel.values()) {
            // Zero rotation and offset, no model and zero minimum friction. With no model these
            // wheels render as plain items, and geometry clamps their grip up to 0.85.
            var tire = new TireLike((float) wheel.geometry.radius(), Vec3.ZERO, Vec3.ZERO, Optional.empty(), 0F);
            event.modify(wheel.item.get(), patch -> patch.set(OffroadDataComponents.TIRE, tire));
        }
    }

    static CartWheels.Geometry geometry(ItemStack stack) {
        var tire = stack.get(OffroadDataComponents.TIRE);
        if (tire == null || !Float.isFinite(tire.radius()) || tire.radius() <= 0D || tire.radius() > CartWheels.MAX_RADIUS) return null;
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Known offroad tire ids get fixed widths. Other items and unknown offroad paths get 0.75
        // × radius clamped to 0.25..0.875; for example, radius 0.5 gives 0.375 and radius 2 gives
        // 0.875.
        var width = id.getNamespace().equals("offroad") ? switch (id.getPath()) {
            case "small_tire" -> 5D / 8D;
            case "tire", "large_tire", "monstrous_tire" -> 7D / 8D;
            default -> estimatedWidth(tire.radius());
        } : estimatedWidth(tire.radius());
        // Grip is the tire's minimum friction clamped to 0.85..1.1, or 0.85 when it is not finite.
        // The last Geometry field is always 0.025.
        var grip = Float.isFinite(tire.minimumFriction()) ? Math.clamp(tire.minimumFriction(), 0.85D, 1.1D) : 0.85D;
        return new CartWheels.Geometry(tire.radius(), width, grip, 0.025D);
    }

    private static double estimatedWidth(double radius) {
        return Math.clamp(radius * 0.75D, 0.25D, 7D / 8D);
    }
}
