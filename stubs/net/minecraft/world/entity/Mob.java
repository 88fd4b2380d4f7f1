// Stand-in for Minecraft 1.21.1's Mob: goals, navigation, move control and leashing. The stand-in
// plans no paths, so a mob walks only by the motion it is given.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private final MoveControl moveControl = new MoveControl();
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public void setBaby(boolean baby) {
        setBabyFlag(baby);
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        // broadcast is ignored here; on the server, Minecraft sends clients a set-entity-link
        // packet for the new holder when it is true.
        leashHolder = holder;
    }

    /** Lets go of the leash; with dropItem the lead falls where the mob stands. */
    public void dropLeash(boolean broadcast, boolean dropItem) {
        if (leashHolder == null) return;
        leashHolder = null;
        if (dropItem && !level.isClientSide) {
            level.addFreshEntity(new ItemEntity(level, getX(), getY() + 0.5, getZ(), new ItemStack(Items.LEAD)));
        }
    }

    /** A lead leashes the mob to the player; the holder's empty click lets it go. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (leashHolder == player) {
            dropLeash(true, !player.hasInfiniteMaterials());
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.LEAD) && leashHolder == null) {
            setLeashedTo(player, true);
            stack.shrink(1);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /** The goal, navigation and move-control step of the server tick. */
    protected void serverAiStep() {
    }

    @Override
    public void tick() {
        // serverAiStep has an empty body in this stub, so a server tick runs no goals, navigation
        // or move control, where Minecraft's Mob drives all three from it.
        if (!level.isClientSide) serverAiStep();
        super.tick();
    }
}
