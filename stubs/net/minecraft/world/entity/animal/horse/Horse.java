// Stand-in for Minecraft 1.21.1's Horse; its speed is the middle of the game's random range.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
        setAttributeBaseValue(Attributes.MOVEMENT_SPEED, 0.225);
    }
}
