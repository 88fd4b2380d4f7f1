// Stand-in for Offroad's OffroadDataComponents: its item component types.
package dev.ryanhcode.offroad.index;

import dev.ryanhcode.offroad.content.components.TireLike;

import net.minecraft.core.component.DataComponentType;

public final class OffroadDataComponents {
    public static final DataComponentType<TireLike> TIRE = new DataComponentType<>("offroad:tire");

    private OffroadDataComponents() {
    }
}
