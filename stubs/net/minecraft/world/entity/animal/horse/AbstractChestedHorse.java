// Stand-in for Minecraft 1.21.1's AbstractChestedHorse: donkeys, mules and llamas, which may carry a chest.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractChestedHorse extends AbstractHorse {
    private boolean chest;

    protected AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
    }

    /**
     * With no setChest in this stub, this is always false; in Minecraft it turns true when a chest
     * is added.
     */
    public boolean hasChest() {
        return chest;
    }
}
