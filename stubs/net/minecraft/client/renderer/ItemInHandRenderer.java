// Stand-in for Minecraft 1.21.1's ItemInHandRenderer: draws held items; the target of the mod's
// hand mixins (nothing weaves them here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    /** Draws a held stack; the seed follows the holder and the context, as the game's does. */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        // leftHand is not passed on here; the game hands it to the item renderer, which mirrors
        // left-hand display transforms.
        itemRenderer.renderStatic(stack, context, light, OverlayTexture.NO_OVERLAY, poseStack, buffers,
                entity.level(), entity.getId() + context.ordinal());
    }

    // The invoker target of ReinsArmRenderer. There is no player skin model here, so it draws nothing.
    private void renderPlayerArm(PoseStack poseStack, MultiBufferSource buffers, int light, float equipProgress,
            float swingProgress, HumanoidArm arm) {
    }
}
