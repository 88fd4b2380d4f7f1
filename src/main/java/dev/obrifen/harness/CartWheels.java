/*
 * Registers the cart axle block, its block entity and item, and one item per wheel type, and maps
 * an item stack to wheel geometry: built-in wheels first, then the offroad mod's wheels when that
 * mod is loaded, else null.
 */
package dev.obrifen.harness;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

final class CartWheels {
    static final boolean OFFROAD_LOADED = ModList.get().isLoaded("offroad");
    static final double MAX_RADIUS = 3.0;

    /**
     * Radius is in blocks; grip scales side and braking friction, and drag is the rolling
     * resistance used when not braking.
     */
    record Geometry(double radius, double width, double grip, double drag) {
    }

    enum Wheel {
        /**
         * Arguments are item id, wood radius, rim thickness, width, grip and drag.
         */
        WOODEN("wooden_wheel", 0.53, 0.0, 0.20, 0.8, 0.025),
        IRON_RIM("iron_rim_wheel", 0.53, 0.025, 0.22, 0.65, 0.017),
        LARGE_WOODEN("large_wooden_wheel", 0.82, 0.0, 0.23, 0.8, 0.025),
        LARGE_IRON_RIM("large_iron_rim_wheel", 0.82, 0.03125, 0.25, 0.65, 0.017),
        WIDE("wide_wheel", 0.67, 0.025, 0.40, 1.0, 0.033),
        LARGE_WIDE("large_wide_wheel", 0.93, 0.03125, 0.47, 1.0, 0.033);

        final double woodRadius;
        final double rimThickness;
        final Geometry geometry;
        final DeferredItem<Item> item;

        Wheel(
            final String id,
            final double woodRadius,
            final double rimThickness,
            final double width,
            final double grip,
            final double drag
        ) {
            this.woodRadius = woodRadius;
            this.rimThickness = rimThickness;
            // The effective radius includes the rim: the large iron rim wheel gives 0.82 + 0.03125
            // = 0.85125.
            this.geometry = new Geometry(woodRadius + rimThickness, width, grip, drag);
            // Each constant registers its item when the enum is first initialized.
            this.item = HarnessMod.ITEMS.registerSimpleItem(id);
        }

        /**
         * Returns the first wheel whose item matches, or null; the items must already be
         * registered for get to succeed.
         */
        static Wheel of(final ItemStack stack) {
            for (final Wheel wheel : values()) {
                if (stack.is(wheel.item.get())) {
                    return wheel;
                }
            }
            return null;
        }
    }

    static final DeferredBlock<CartAxleBlock> AXLE = HarnessMod.BLOCKS.register(
        "cart_axle",
        () -> new CartAxleBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_PLANKS))
    );

    static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CartAxleEntity>> AXLE_ENTITY =
        HarnessMod.BLOCK_ENTITIES.register(
            "cart_axle",
            () -> BlockEntityType.Builder.of(CartAxleEntity::new, AXLE.get()).build(null)
        );

    static final DeferredItem<?> AXLE_ITEM = HarnessMod.ITEMS.registerSimpleBlockItem(AXLE);

    // Touching the enum forces its items to be registered
    static void register() {
        Wheel.values();
    }

    static Geometry geometry(final ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        final Wheel wheel = Wheel.of(stack);
        if (wheel != null) {
            return wheel.geometry;
        }
        // Stacks matching no built-in wheel fall back to the offroad lookup only when that mod is
        // present.
        return OFFROAD_LOADED ? OffroadWheels.geometry(stack) : null;
    }
}
