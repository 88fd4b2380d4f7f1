// Stand-in for Minecraft 1.21.1's Camel, which sits down and stands up.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;

public class Camel extends AbstractHorse {
    /**
     * The game tracks this as a synced pose-change tick and pose.
     */
    private boolean sitting;

    public Camel(EntityType<? extends Camel> type, Level level) {
        super(type, level);
        setAttributeBaseValue(Attributes.MOVEMENT_SPEED, 0.09);
    }

    public boolean isCamelSitting() {
        return sitting;
    }

    public void sitDown() {
        sitting = true;
    }

    public void standUpInstantly() {
        sitting = false;
    }
}
