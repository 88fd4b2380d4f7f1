// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode: carries out a player's clicks on the
// server in the game's order. The click methods follow the order the client tries them in.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * One hand's use on a block: the RightClickBlock event, then the block with the item, then the
     * block's own empty-hand use for the main hand, then the item's own use. Sneaking with
     * something in either hand skips the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Unlike the game's useItemOn, this ignores the event's useBlock and useItem choices and
        // never calls onItemUseFirst, and it hands the item a BlockPlaceContext rather than a
        // UseOnContext.
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean skipBlock = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult own = state.useWithoutItem(level, player, hit);
                if (own.consumesAction()) return own;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new BlockPlaceContext(player, hand, stack, hit));
    }

    /** One hand's use in the air: the RightClickItem event, then the item. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        return stack.getItem().use(level, player, hand);
    }

    /** One hand's use on an entity: the EntityInteract event, then the entity's own interaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(player, hand);
    }

    /** A right click on a block: each hand in turn, on the block then in the air, until one acts. */
    public InteractionResult rightClickBlock(BlockHitResult hit) {
        // The game's server class has no such loop, because the client tries each hand in turn and
        // sends one packet per hand.
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty()) {
                result = useItem(player, player.level(), stack, hand);
                if (result.consumesAction()) return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** A right click at nothing: each hand's item in turn. */
    public InteractionResult rightClickAir() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty()) continue;
            InteractionResult result = useItem(player, player.level(), stack, hand);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** A right click on an entity: each hand in turn until one acts. */
    public InteractionResult rightClickEntity(Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = interactOn(target, hand);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** Breaking a block: it is removed, and the old block reacts through onRemove. */
    public boolean destroyBlock(BlockPos pos) {
        // The game's destroyBlock also posts BreakEvent, calls playerWillDestroy, drops loot and
        // wears down the tool, whereas here the block is only removed.
        return player.level().removeBlock(pos, false);
    }
}
