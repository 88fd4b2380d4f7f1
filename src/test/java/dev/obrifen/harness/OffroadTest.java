/*
 * Runs with the offroad mod present and checks how offroad TIRE components map to cart wheel
 * geometry, and how a tire mounted on an axle is drawn. The items registered here under the
 * offroad and balloons namespaces receive tire components through tire(). OffroadWheels.geometry()
 * turns such a stack into a CartWheels.Geometry, or into null when the radius is out of range.
 * Mounting goes through item use on an axle block, and drawing is read back from client frames.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import java.util.Optional;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;

/** Job 23: with the offroad mod installed, tires mount on axles and draw there. */
final class OffroadTest {
    /**
     * These static items are registered once, when the class loads, so every test can put a tire
     * component on them.
     */
    private static final Item SMALL_TIRE = register("offroad", "small_tire");
    private static final Item TIRE = register("offroad", "tire");
    private static final Item BALLOON = register("balloons", "balloon_tire");
    /**
     * This game is created with "offroad" among its loaded mods, which the tire handling needs.
     */
    private final TestGame game = new TestGame(Set.of("offroad"));

    private static Item register(String namespace, String path) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath(namespace, path), new Item(new Item.Properties()));
    }

    /**
     * Builds a stack carrying a TIRE component with zero offsets, the given radius and friction,
     * and an optional model. A null model leaves the Optional empty.
     */
    private static ItemStack tire(Item item, float radius, float friction, ResourceLocation model) {
        ItemStack stack = new ItemStack(item);
        stack.set(OffroadDataComponents.TIRE, new TireLike(radius, Vec3.ZERO, Vec3.ZERO, Optional.ofNullable(model), friction));
        return stack;
    }

    @Test
    void ownWheelsCarryATireOfTheirRadiusAndTiresTakeTheirGeometry() {
        for (CartWheels.Wheel wheel : CartWheels.Wheel.values()) {
            // The mod's own wheel items carry a tire component whose radius equals their geometry
            // radius cast to float.
            assertEquals((float) wheel.geometry.radius(), new ItemStack(wheel.item.get()).get(OffroadDataComponents.TIRE).radius());
            // For the mod's own wheels the lookup returns the enum's own geometry instance, not an
            // equal copy.
            assertTrue(CartWheels.geometry(new ItemStack(wheel.item.get())) == wheel.geometry);
        }
        // Worked cases: a small tire of radius 0.5 with friction 0.2 gives width 5/8 and grip
        // 0.85. A tire of radius 1.5 with friction 3.0 gives width 7/8 and grip 1.1. Grip stays
        // between those two values here.
        assertEquals(new CartWheels.Geometry(0.5, 5 / 8.0, 0.85, 0.025), OffroadWheels.geometry(tire(SMALL_TIRE, 0.5F, 0.2F, null)));
        assertEquals(new CartWheels.Geometry(1.5, 7 / 8.0, 1.1, 0.025), OffroadWheels.geometry(tire(TIRE, 1.5F, 3.0F, null)));
        // The width of a balloon tire follows its radius: 0.2 gives 0.25, 0.5 gives 0.375 and 2.0
        // gives 7/8.
        assertEquals(0.375, OffroadWheels.geometry(tire(BALLOON, 0.5F, 0.9F, null)).width(), 1e-6);
        assertEquals(0.25, OffroadWheels.geometry(tire(BALLOON, 0.2F, Float.NaN, null)).width(), 1e-6);
        // A friction of NaN still produces a grip, 0.85, instead of failing.
        assertEquals(0.85, OffroadWheels.geometry(tire(BALLOON, 2.0F, Float.NaN, null)).grip());
        assertEquals(7 / 8.0, OffroadWheels.geometry(tire(BALLOON, 2.0F, 1.0F, null)).width());
        // A radius that is NaN, zero or 3.01 yields null, so such tires are refused.
        for (float radius : new float[] {Float.NaN, 0.0F, 3.01F}) assertNull(OffroadWheels.geometry(tire(TIRE, radius, 1.0F, null)));
    }

    @Test
    void aTireMountsOnAnAxleAndDrawsItsPartialModelOrItsItem() {
        ServerPlayer player = game.player(0.5, 64, -3.5);
        ClientPacketListener client = ClientPacketListener.connect(game.level, player);
        game.ground(6);
        BlockPos axle = new BlockPos(0, 64, 0);
        game.level.setBlock(axle, CartWheels.AXLE.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH), 3);
        CartAxleEntity entity = (CartAxleEntity) game.level.getBlockEntity(axle);

        // A tire of radius 3.5 is too large. Using it on the axle leaves the axle without a wheel.
        TestGame.use(player, tire(TIRE, 3.5F, 1.0F, null), TestGame.hit(axle, Direction.NORTH, 0, 0));
        assertNull(entity.wheel());
        TestGame.use(player, tire(TIRE, 0.6F, 1.0F, ResourceLocation.fromNamespaceAndPath("offroad", "block/tire")),
                TestGame.hit(axle, Direction.NORTH, 0, 0));
        // The radius is stored from the float 0.6F. Friction 1.0 gives a grip of exactly 1.0.
        assertEquals(new CartWheels.Geometry(0.6F, 7 / 8.0, 1.0, 0.025), entity.wheel());
        client.tick();
        // A tire with a model draws that model as four cutout-mipped vertices, one quad.
        assertEquals(4, client.frame(0).vertices(RenderType.cutoutMipped()).size());

        int[] drawn = {0};
        // Counts calls to a custom item renderer registered for the balloon item, which shows
        // whether the item path was taken.
        ItemRenderer.registerExtensions(BALLOON, new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return new BlockEntityWithoutLevelRenderer(null, null) {
                    @Override
                    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                            int light, int overlay) {
                        drawn[0]++;
                    }
                };
            }
        });
        TestGame.use(player, tire(BALLOON, 0.6F, 1.0F, null), TestGame.hit(axle, Direction.NORTH, 0, 0));
        client.tick();
        // With no model, the tire is drawn once through its item renderer, and no model quads are
        // drawn.
        assertEquals(0, client.frame(0).vertices(RenderType.cutoutMipped()).size());
        assertEquals(1, drawn[0]);
    }
}
