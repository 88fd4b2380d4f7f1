package dev.obrifen.harness.mixin;

import dev.obrifen.harness.HarnessMod;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the server-side AI step of mobs that are under draft control, so their own AI does not
 * fight the hitch over their movement.
 */
@Mixin(Mob.class)
abstract class MobDraftMixin {
    /**
     * Cancelling at HEAD skips the whole serverAiStep for this tick, including goal, navigation
     * and move-control updates.
     */
    @Inject(method = "serverAiStep", at = @At("HEAD"), cancellable = true)
    private void harness$yieldMovementToHitch(CallbackInfo callback) {
        // Cast through Object because the mixin class is not a Mob subtype at compile time.
        Mob mob = (Mob) (Object) this;
        // Horses keep their AI step; only other mobs are affected.
        if (!(mob instanceof AbstractHorse) && HarnessMod.isDraftControlled(mob)) {
            callback.cancel();
        }
    }
}
