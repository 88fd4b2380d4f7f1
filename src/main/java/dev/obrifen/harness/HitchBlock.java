/*
 * Defines the hitch block: a mount facing one horizontal direction at one of three heights. It
 * joins neighbouring hitches into rows through HitchRow and hands all team and driving logic to
 * its HitchEntity. Placement picks the facing and row from the click. The outline widens toward
 * joined neighbours and adds a socket, which moves to the row centre when the row has fewer than
 * two teams. Clicks go through interactionHitch so that an empty hitch in a row acts for the row's
 * owner. The entity is detached when the block is removed or moved by sub-level assembly, and only
 * server levels tick it.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

final class HitchBlock extends Block implements EntityBlock, BlockSubLevelAssemblyListener {
    static final double JOINT_PROJECTION = 5D / 16D;
    /**
     * Row 0, 1 or 2 selects a low, middle or high mount.
     */
    static final IntegerProperty ROW = IntegerProperty.create("row", 0, 2);

    HitchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is the middle row facing north, which is also what a top or bottom face
        // click places.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(ROW, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, ROW);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A click on a top or bottom face faces the hitch back toward the player in the middle
        // row. A click on a wall face faces outward from that face, and CartAxleBlock.cell picks
        // the row from how far above or below the block centre the click landed.
        var face = context.getClickedFace();
        if (!face.getAxis().isHorizontal()) {
            return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        }
        var height = context.getClickLocation().y - Vec3.atCenterOf(context.getClickedPos()).y;
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, face).setValue(ROW, CartAxleBlock.cell(height));
    }

    /**
     * Maps the row to the mount's centre height in blocks: row 0 gives 0.25, row 1 gives 0.5 and
     * row 2 gives 0.75.
     */
    static double mountHeight(BlockState state) {
        return 0.5D + (state.getValue(ROW) - 1) * 0.25D;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The row axis is clockwise from the facing. Each side joined to a matching hitch extends
        // the mount plate from its 2..14 pixel inset to the block edge, so the outlines of a row
        // meet.
        var facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        var side = facing.getClockWise();
        var before = HitchRow.joins(world, pos.relative(side.getOpposite()), state);
        var after = HitchRow.joins(world, pos.relative(side), state);
        var low = before ? 0 : 2;
        var high = after ? 16 : 14;
        // Boxes are in sixteenths. Each case places the same plate against the side opposite the
        // facing: for NORTH the plate lies at z 12..16, and the default case covers WEST.
        VoxelShape mount = switch (facing) {
            case NORTH -> box(low, 5, 12, high, 11, 16);
            case SOUTH -> box(16 - high, 5, 0, 16 - low, 11, 4);
            case EAST -> box(0, 5, low, 4, 11, high);
            default -> box(12, 5, 16 - high, 16, 11, 16 - low);
        };

        // A row with fewer than two teams shows its single socket at the row's center
        var pin = 8D;
        // The row lookup needs a real Level. It runs only when the block is joined on at least one
        // side and the world still holds this exact state, so an isolated hitch keeps its pin at
        // 8.
        if ((before || after) && world instanceof Level level && world.getBlockState(pos) == state) {
            var row = HitchRow.find(level, pos, state);
            // centerOffset is in blocks, scaled to pixels here. In a three-wide row it is +1 at
            // the first block, 0 in the middle and -1 at the last, so the first block's pin
            // becomes 24.
            if (row.teams() < 2) pin += row.centerOffset() * 16D;
        }
        // The socket is 4.5 pixels wide and clipped to the block. At pin 24 the range is 21.75 to
        // 16, which is empty, so only the mount is returned. In a two-wide row the pin falls on
        // the shared edge: 16 in one block and 0 in the other, so each block shows half the
        // socket.
        var pinLow = Math.max(0D, pin - 2.25D);
        var pinHigh = Math.min(16D, pin + 2.25D);
        // Shifts the whole outline by -0.25, 0 or +0.25 blocks for rows 0, 1 and 2.
        var offset = mountHeight(state) - 0.5D;
        if (pinLow >= pinHigh) {
            return mount.move(0, offset, 0);
        }
        VoxelShape socket = switch (facing) {
            case NORTH -> box(pinLow, 6, 10, pinHigh, 10, 13);
            case SOUTH -> box(16 - pinHigh, 6, 3, 16 - pinLow, 10, 6);
            case EAST -> box(3, 6, pinLow, 6, 10, pinHigh);
            default -> box(10, 6, 16 - pinHigh, 13, 10, 16 - pinLow);
        };
        return Shapes.or(mount, socket).move(0, offset, 0);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Collision uses a fixed box of 10 by 8 by 10 pixels that ignores neighbours and row
        // width, lifted by the same row offset as the outline.
        return collisionShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING))
                .move(0, mountHeight(state) - 0.5D, 0);
    }

    private static VoxelShape collisionShape(Direction facing) {
        return switch (facing) {
            case NORTH -> box(3, 4, 6, 13, 12, 16);
            case SOUTH -> box(3, 4, 0, 13, 12, 10);
            case EAST -> box(0, 4, 3, 10, 12, 13);
            default -> box(6, 4, 3, 16, 12, 13);
        };
    }

    @Override
    public void beforeMove(ServerLevel source, ServerLevel destination, BlockState state, BlockPos from, BlockPos to) {
        // Before sub-level assembly moves the block, the entity at the old position is detached in
        // the source level; afterMove adds nothing after the move.
        if (source.getBlockEntity(from) instanceof HitchEntity hitch) hitch.detach(source);
    }

    @Override
    public void afterMove(ServerLevel source, ServerLevel destination, BlockState state, BlockPos from, BlockPos to) {
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HitchEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only server levels get a ticker, and only for the hitch entity type, which is what makes
        // the cast to HitchEntity hold.
        return !level.isClientSide && type == HarnessMod.HITCH_ENTITY.get() ? (world, pos, block, entity) -> ((HitchEntity) entity).tick((ServerLevel) world) : null;
    }

    static void recoverFromCartBlock(PlayerInteractEvent.RightClickBlock event) {
        // Acts only on a sneaking, empty main-hand right click by a server player on a block
        // inside a sub-level. The event is cancelled only when the sub-level's controlling hitch
        // accepts the righting request, so normal block use goes ahead otherwise.
        if (event.getHand() != InteractionHand.MAIN_HAND || !event.getItemStack().isEmpty() || !(event.getEntity() instanceof ServerPlayer player) || !player.isShiftKeyDown() || !(Sable.HELPER.getContaining(player.level(), event.getPos()) instanceof ServerSubLevel plot)) return;
        var hitch = HitchEntity.controllingHitch(plot);
        if (hitch != null && hitch.requestRighting(plot.getLevel(), player)) {
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Two groups of translated grey hint lines, separated by an empty line.
        tooltip.add(Component.translatable("tooltip.aeronautics_harness.hitch.bring_animal").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.aeronautics_harness.hitch.attach").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.empty());
        tooltip.add(Component.translatable("tooltip.aeronautics_harness.hitch.hold_lead").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.aeronautics_harness.hitch.take_control").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.aeronautics_harness.hitch.board").withStyle(ChatFormatting.GRAY));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand passes on to useWithoutItem.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        var target = interactionHitch(level, pos, state);
        if (target instanceof HitchEntity hitch) {
            // On the server, attaching a leashed animal wins and consumes the click. The client
            // cannot attach, so it predicts success only when leashedAnimals finds any for the
            // player.
            if (level instanceof ServerLevel server) {
                if (hitch.attachFromLeash(server, player)) return ItemInteractionResult.CONSUME;
            } else if (!HitchEntity.leashedAnimals(level, player).isEmpty()) {
                return ItemInteractionResult.SUCCESS;
            }
        }
        // Any other item skips block interaction entirely; only a lead goes on to take control.
        if (!stack.is(Items.LEAD)) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        // Control is taken only when Controls.holdsLead accepts the hand and the target has a
        // team, otherwise the player gets the lead_animal message. sidedSuccess returns SUCCESS on
        // the client and CONSUME on the server whatever happened here.
        if (level instanceof ServerLevel server && player instanceof ServerPlayer driver && Controls.holdsLead(player, hand)) {
            if (target instanceof HitchEntity hitch && hitch.teamSize() > 0) hitch.takeControl(server, driver);
            else HitchEntity.message(player, "lead_animal");
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server && interactionHitch(level, pos, state) instanceof HitchEntity hitch && player instanceof ServerPlayer driver) {
            // A sneak click first asks for righting. If that is refused, it can still attach a
            // leashed animal but never takes control. A plain click that attaches nothing falls
            // through to takeControl.
            if (player.isShiftKeyDown() && hitch.requestRighting(server, driver)) return InteractionResult.CONSUME;
            if (!hitch.attachFromLeash(server, player) && !player.isShiftKeyDown()) hitch.takeControl(server, driver);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // An empty hitch in a row redirects interaction to the row's owning hitch
    private static BlockEntity interactionHitch(Level level, BlockPos pos, BlockState state) {
        // A missing or non-hitch block entity, or a hitch that already has a team, is returned as
        // it is. An empty hitch gives the row owner, or itself when the row has none.
        var blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof HitchEntity clicked) || clicked.teamSize() > 0) return blockEntity;
        var owner = HitchRow.find(level, pos, state).owner();
        return owner == null ? clicked : owner;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Detaches only when a different block replaces this one, not on a facing or row state
        // change. It must run before super.onRemove, which removes the block entity in that case.
        if (!state.is(replacement.getBlock()) && level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof HitchEntity hitch) hitch.detach(server);
        super.onRemove(state, level, pos, replacement, moving);
    }
}
