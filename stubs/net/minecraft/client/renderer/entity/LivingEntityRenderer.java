// Stand-in for Minecraft 1.21.1's LivingEntityRenderer: the model transform of a living entity;
// its scale step is the target of the mod's AnimalRenderScale invoker.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity> extends EntityRenderer<T> {
    /** Scales the model by the entity's own scale (a baby's half size, for one). */
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // The game's own scale() has an empty body, and its render step applies getScale() before
        // calling it; this stub does the scaling here instead.
        float scale = entity.getScale();
        poseStack.scale(scale, scale, scale);
    }
}
