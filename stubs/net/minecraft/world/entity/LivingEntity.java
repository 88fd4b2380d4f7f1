// Stand-in for Minecraft 1.21.1's LivingEntity: body rotation, scale, attributes, held items and
// walking input.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Health is not modelled, so isAlive is Entity's and stays true until removal, whereas the game's
 * LivingEntity also needs health above zero.
 */
public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float zza;
    public float xxa;
    private float speed;
    private boolean baby;
    private final Map<Attribute, Double> attributes = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public void setYBodyRot(float rot) {
        yBodyRot = rot;
    }

    @Override
    public void setYHeadRot(float rot) {
        yHeadRot = rot;
    }

    public boolean isBaby() {
        return baby;
    }

    protected void setBabyFlag(boolean baby) {
        this.baby = baby;
    }

    /** Babies are drawn and sized at half scale. */
    @Override
    public float getScale() {
        return baby ? 0.5F : 1.0F;
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getOrDefault(attribute, attribute.defaultValue());
    }

    protected void setAttributeBaseValue(Attribute attribute, double value) {
        attributes.put(attribute, value);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** Whether using up items costs nothing, as for creative players. */
    public boolean hasInfiniteMaterials() {
        return false;
    }

    @Override
    public void tick() {
        // zza, xxa and speed move nothing here, whereas the game's aiStep and travel turn them
        // into motion each tick.
        yBodyRotO = yBodyRot;
        super.tick();
    }
}
