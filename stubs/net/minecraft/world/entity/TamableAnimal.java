// Stand-in for Minecraft 1.21.1's TamableAnimal: an animal with an owner that can sit.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Owner and sitting pose are plain fields here, not synched entity data as in Minecraft, so a
 * client copy never learns them.
 */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;
    private boolean sitting;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID getOwnerUUID() {
        return owner;
    }

    public void setOwnerUUID(UUID owner) {
        this.owner = owner;
    }

    public boolean isInSittingPose() {
        return sitting;
    }

    public void setInSittingPose(boolean sitting) {
        this.sitting = sitting;
    }
}
