// Stand-in for Minecraft 1.21.1's AbstractHorse: horses, donkeys, mules, llamas and camels.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    private boolean eating;
    private boolean standing;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public void setEating(boolean eating) {
        this.eating = eating;
    }

    /**
     * The game also clears eating when standing is set true.
     */
    public void setStanding(boolean standing) {
        this.standing = standing;
    }
}
