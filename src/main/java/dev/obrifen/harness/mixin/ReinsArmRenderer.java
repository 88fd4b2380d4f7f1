/*
 * Exposes the player-arm drawing step of ItemInHandRenderer: cast a renderer to this interface and
 * call the invoker.
 */
package dev.obrifen.harness.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes {@link ItemInHandRenderer#renderPlayerArm}. */
@Mixin(ItemInHandRenderer.class)
public interface ReinsArmRenderer {
    /**
     * Mixin generates the body, which passes each argument straight to renderPlayerArm; the arm
     * argument selects the side.
     */
    @Invoker("renderPlayerArm")
    void harness$renderPlayerArm(PoseStack poseStack, MultiBufferSource bufferSource, int light, float equipProgress, float swingProgress, HumanoidArm arm);
}
