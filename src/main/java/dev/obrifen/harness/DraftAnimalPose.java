package dev.obrifen.harness;

/** Lets a harnessed animal leave a resting pose. */
public interface DraftAnimalPose {
    /**
     * DraftAnimals.stand calls this after its tamable and camel checks, in addition to them.
     */
    void harness$stand();
}
