// Stand-in for Minecraft 1.21.1's Fox, with the resting flags FoxDraftMixin clears.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    /**
     * These are plain fields here; the game keeps them as bits of synced entity data.
     */
    private boolean sleeping;
    private boolean sitting;
    private boolean crouching;

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
        setAttributeBaseValue(Attributes.MOVEMENT_SPEED, 0.3);
    }

    void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public void setSitting(boolean sitting) {
        this.sitting = sitting;
    }

    public void setIsCrouching(boolean crouching) {
        this.crouching = crouching;
    }
}
