// Stand-in for Minecraft 1.21.1's ItemEntity: a dropped stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        // No random toss motion is set here, unlike Minecraft's constructor, so the item lies
        // still where it is placed.
        moveTo(x, y, z, 0.0F, 0.0F);
    }

    public ItemStack getItem() {
        return item;
    }
}
