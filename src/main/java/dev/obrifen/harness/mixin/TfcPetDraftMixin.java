package dev.obrifen.harness.mixin;

import dev.obrifen.harness.DraftAnimalPose;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Implements {@link #harness$stand()} for TFC tamable mammals by clearing their sleeping and sitting flags.
 */
@Pseudo
@Mixin(targets = "net.dries007.tfc.common.entities.livestock.pet.TamableMammal", remap = false)
abstract class TfcPetDraftMixin implements DraftAnimalPose {
    /**
     * remap = false on the class keeps these shadow names as written; they must match TFC's own
     * method names.
     */
    @Shadow
    public abstract void setSleeping(boolean sleeping);

    @Shadow
    public abstract void setSitting(boolean sitting);

    @Override
    public void harness$stand() {
        // Only sleeping and sitting are cleared; this target declares no crouching setter here.
        setSleeping(false);
        setSitting(false);
    }
}
