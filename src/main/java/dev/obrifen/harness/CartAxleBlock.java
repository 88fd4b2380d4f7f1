/*
 * Provides an axle stub that sits in one of nine cells of a 3x3 grid on a horizontal face and
 * carries a wheel item in its CartAxleEntity. Placement turns the click point into a cell,
 * mountOffset turns the cell back into a shift from the block centre, and both the outline shape
 * and the entity's wheel position use that shift. Clicking the mounting face with a wheel fits or
 * swaps it, and an empty hand removes it. Off-face or sneaking empty-hand clicks are first offered
 * to the cart's controlling hitch, and replacing the block with another drops a returnable wheel.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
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
import net.minecraft.world.phys.shapes.VoxelShape;

final class CartAxleBlock extends Block implements EntityBlock {
    /** Mount position on a 3x3 grid across the mounting face; 1 is the centre. */
    static final IntegerProperty COLUMN = IntegerProperty.create("column", 0, 2);
    /**
     * Vertical cell: 0 is the lower row, since placement reads it from the hit height.
     */
    static final IntegerProperty ROW = IntegerProperty.create("row", 0, 2);

    private static final double GRID_STEP = 5.0 / 16.0;

    /**
     * Each box is 4x4 pixels and 3 deep, set against the side opposite the facing; grid shifts of
     * ±5 pixels keep it inside the block (1..5 or 11..15).
     */
    private static final VoxelShape NORTH = Block.box(6, 6, 13, 10, 10, 16);
    private static final VoxelShape SOUTH = Block.box(6, 6, 0, 10, 10, 3);
    private static final VoxelShape EAST = Block.box(0, 6, 6, 3, 10, 10);
    private static final VoxelShape WEST = Block.box(13, 6, 6, 16, 10, 10);

    CartAxleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(COLUMN, 1)
                .setValue(ROW, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, COLUMN, ROW);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // A side face becomes the facing; a top or bottom click faces back toward the player and
        // keeps the centre cell.
        BlockState state = defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING,
                face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite());
        if (!face.getAxis().isHorizontal()) {
            return state;
        }
        Vec3 hit = context.getClickLocation().subtract(Vec3.atCenterOf(context.getClickedPos()));
        // Project the hit onto the face's right axis (counter-clockwise of it), the same axis
        // mountOffset uses. Example: face EAST gives right NORTH (step z -1), so hit z -0.3
        // becomes 0.3, which is cell 2.
        Direction right = face.getCounterClockWise();
        return state
                .setValue(COLUMN, cell(hit.x * right.getStepX() + hit.z * right.getStepZ()))
                .setValue(ROW, cell(hit.y));
    }

    /**
     * Splits the -0.5..0.5 span into thirds at ±1/6: -0.3 gives 0, 0.1 gives 1, 0.2 gives 2, and
     * values exactly on a boundary stay in the middle cell.
     */
    static int cell(double coordinate) {
        return coordinate < -1.0 / 6.0 ? 0 : coordinate > 1.0 / 6.0 ? 2 : 1;
    }

    /** Offset of this mount from the block centre. */
    static Vec3 mountOffset(BlockState state) {
        Direction right = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getCounterClockWise();
        // Example: COLUMN 2, ROW 0 facing NORTH gives right WEST and offset (-0.3125, -0.3125, 0);
        // the centre cell gives zero.
        double side = (state.getValue(COLUMN) - 1) * GRID_STEP;
        return new Vec3(side * right.getStepX(), (state.getValue(ROW) - 1) * GRID_STEP,
                side * right.getStepZ());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Cells are relative to the facing, so turning only the facing keeps the stub's place on
        // its face.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reverses the right axis, so columns 0 and 2 swap to land the stub at the
        // mirrored spot; rows are unaffected.
        if (mirror == Mirror.NONE) {
            return state;
        }
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                        mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))
                .setValue(COLUMN, 2 - state.getValue(COLUMN));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CartAxleEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        VoxelShape base = switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> NORTH;
        };
        Vec3 offset = mountOffset(state);
        // Move the shape to the mount position on the grid.
        return base.move(offset.x, offset.y, offset.z);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Client only: the ticker advances the spin angle that angle(partialTick) interpolates,
        // and servers get no ticker.
        return level.isClientSide && type == CartWheels.AXLE_ENTITY.get()
                ? (world, pos, blockState, blockEntity) -> ((CartAxleEntity) blockEntity).tickRotation() : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        boolean mountingFace = hit.getDirection() == state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (stack.isEmpty()) {
            // With a wheel in the offhand, an empty main hand skips useWithoutItem so it does not
            // pull off the fitted wheel.
            if (mountingFace && hand == InteractionHand.MAIN_HAND && !player.isShiftKeyDown()
                    && CartWheels.geometry(player.getOffhandItem()) != null) {
                return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        CartWheels.Geometry wheel = CartWheels.geometry(stack);
        // Other items also skip useWithoutItem, so they never trigger wheel removal.
        if (wheel == null) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        if (!mountingFace || !(world.getBlockEntity(pos) instanceof CartAxleEntity axle)) {
            return ItemInteractionResult.FAIL;
        }
        // Creative play does not use up the held stack, so a wheel fitted there is marked
        // non-returnable and later vanishes instead of yielding an extra item; the previous wheel
        // comes back only if it was returnable.
        if (!world.isClientSide) {
            if (WheelClearance.obstructed(world, axle, wheel)) {
                HitchEntity.message(player, "wheel_overlap");
                return ItemInteractionResult.FAIL;
            }
            ItemStack previous = axle.replaceWheel(stack.copyWithCount(1), !player.getAbilities().instabuild);
            stack.consume(1, player);
            returnWheel(player, previous);
        }
        return ItemInteractionResult.sidedSuccess(world.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!player.getMainHandItem().isEmpty()
                || !(world.getBlockEntity(pos) instanceof CartAxleEntity axle)
                || axle.wheelStack().isEmpty()) {
            return InteractionResult.PASS;
        }
        boolean sneaking = player.isShiftKeyDown();
        // Off-face clicks hand control to the hitch; sneaking first asks the hitch to right the cart.
        if (sneaking || hit.getDirection() != axle.facing()) {
            SubLevel cart = Sable.HELPER.getContaining(axle);
            // Without sneaking the hitch takes control; sneaking asks it to right the cart and, if
            // that is declined, falls through to wheel removal.
            if (cart instanceof ServerSubLevel plot && player instanceof ServerPlayer driver) {
                HitchEntity hitch = HitchEntity.controllingHitch(plot);
                if (hitch != null) {
                    if (!sneaking) {
                        hitch.takeControl(plot.getLevel(), driver);
                        return InteractionResult.CONSUME;
                    }
                    if (hitch.requestRighting(plot.getLevel(), driver)) {
                        return InteractionResult.CONSUME;
                    }
                }
            }
            // An off-face click never removes the wheel: it is consumed on a cart and passed on
            // outside one.
            if (!sneaking) {
                return cart == null ? InteractionResult.PASS
                        : InteractionResult.sidedSuccess(world.isClientSide);
            }
        }
        // Reached by a plain mounting-face click or by a sneak click that did not right the cart.
        if (!world.isClientSide) {
            returnWheel(player, axle.removeWheel());
        }
        return InteractionResult.sidedSuccess(world.isClientSide);
    }

    /**
     * Puts the wheel in the inventory or drops it near the player; an EMPTY stack, as returned for
     * a non-returnable wheel, does nothing.
     */
    private static void returnWheel(Player player, ItemStack wheel) {
        if (!wheel.isEmpty() && !player.addItem(wheel)) {
            player.drop(wheel, false);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level world, BlockPos pos, BlockState replacement, boolean moving) {
        // Only a change to a different block drops the wheel, not a state change of this same
        // block; it runs before super.onRemove clears the block entity.
        if (!world.isClientSide && !state.is(replacement.getBlock())
                && world.getBlockEntity(pos) instanceof CartAxleEntity axle) {
            axle.dropWheel();
        }
        super.onRemove(state, world, pos, replacement, moving);
    }
}
