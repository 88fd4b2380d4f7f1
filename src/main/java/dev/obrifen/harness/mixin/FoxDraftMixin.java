/*
 * Lets foxes answer the shared stand request from DraftAnimalPose by clearing their sleeping,
 * sitting and crouching flags through the fox's own setters.
 */
package dev.obrifen.harness.mixin;

import dev.obrifen.harness.DraftAnimalPose;

import net.minecraft.world.entity.animal.Fox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Implements {@link #harness$stand()} for foxes by clearing their sleeping, sitting and crouching flags.
 */
@Mixin(Fox.class)
abstract class FoxDraftMixin implements DraftAnimalPose {
    /**
     * The shadows bind to existing fox setters, so this mixin adds no state of its own.
     */
    @Shadow
    abstract void setSleeping(boolean value);

    @Shadow
    public abstract void setSitting(boolean sitting);

    @Shadow
    public abstract void setIsCrouching(boolean crouching);

    @Override
    public void harness$stand() {
        // The three flags are cleared one after another with no checks.
        setSleeping(false);
        setSitting(false);
        setIsCrouching(false);
    }
}
