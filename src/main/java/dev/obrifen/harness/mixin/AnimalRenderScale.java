/*
 * Gives callers the living-entity renderer's scale step: cast a LivingEntityRenderer to this
 * interface and call the invoker.
 */
package dev.obrifen.harness.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Re-exposes {@link LivingEntityRenderer#scale}. */
@Mixin(LivingEntityRenderer.class)
public interface AnimalRenderScale {
    /**
     * Mixin generates the body, which forwards to the named target method.
     */
    @Invoker("scale")
    void harness$scale(LivingEntity entity, PoseStack poseStack, float partialTickTime);
}
