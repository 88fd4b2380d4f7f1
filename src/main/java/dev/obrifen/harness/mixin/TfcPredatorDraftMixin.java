/*
 * Lets TFC predators answer the stand request by clearing only their sleeping flag; @Pseudo lets
 * the mixin name a target class that is not on the compile classpath.
 */
package dev.obrifen.harness.mixin;

import dev.obrifen.harness.DraftAnimalPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Implements {@link #harness$stand()} for TFC predators by clearing their sleeping flag.
 */
@Pseudo
@Mixin(targets = "net.dries007.tfc.common.entities.predator.Predator", remap = false)
abstract class TfcPredatorDraftMixin implements DraftAnimalPose {
    /**
     * With remap off, this binds to the literal method name in the TFC class.
     */
    @Shadow
    public abstract void setSleeping(boolean sleeping);

    @Override
    public void harness$stand() {
        // Unlike the fox version, no sitting or crouching flag is touched.
        setSleeping(false);
    }
}
