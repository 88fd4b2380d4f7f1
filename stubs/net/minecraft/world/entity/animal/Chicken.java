// Stand-in for Minecraft 1.21.1's Chicken.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        setAttributeBaseValue(Attributes.MOVEMENT_SPEED, 0.25);
    }
}
