package dev.obrifen.harness.mixin;

import dev.obrifen.harness.HarnessClient;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Replaces the rendered hand item with {@link ItemStack#EMPTY} while driving, whenever
 * {@link HarnessClient#hidesDrivingLead} says the lead should be hidden.
 */
@Mixin(ItemInHandRenderer.class)
abstract class DrivingHandMixin {
    /**
     * Runs at HEAD, so the rest of renderItem sees the returned stack; the trailing parameters are
     * the target's own arguments.
     */
    @ModifyVariable(method = "renderItem", at = @At("HEAD"), argsOnly = true)
    private ItemStack harness$hideLeadInThirdPerson(ItemStack stack, LivingEntity entity, ItemStack original,
            ItemDisplayContext context, boolean leftHand) {
        // Returning EMPTY suppresses only this hand's item; otherwise the stack passes through
        // unchanged.
        return HarnessClient.hidesDrivingLead(entity, stack, leftHand) ? ItemStack.EMPTY : stack;
    }
}
