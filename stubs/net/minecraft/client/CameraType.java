// Stand-in for Minecraft 1.21.1's CameraType: the three perspectives F5 cycles through.
package net.minecraft.client;

public enum CameraType {
    /**
     * Only FIRST_PERSON exists here; the game also has THIRD_PERSON_BACK and THIRD_PERSON_FRONT.
     */
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
