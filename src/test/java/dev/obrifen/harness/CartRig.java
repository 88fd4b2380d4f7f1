/*
 * Builds a drivable cart the way a player would, for other tests to use. The constructor sets the
 * deck, an optional hitch and the axles with wooden wheels into the level, then assembles those
 * positions into a sub-level and lowers it onto its wheels. It keeps offset to translate built
 * positions to plot positions (plot) and then to the world (world), and it collects the hitch and
 * axle block entities from the plot. The helpers aboard, lead, clickHitch and attachHorse run on
 * top of those, and clickHitch needs a cart built with a hitch.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * A cart as a player builds one, facing north: a deck of oak planks at y 65, three wide, a hitch
 * on the middle of its north side, and wooden wheels on axles along its west and east sides,
 * assembled into a sub-level.
 */
final class CartRig {
    final TestGame game;
    final ServerSubLevel cart;
    final HitchEntity hitch;
    final List<CartAxleEntity> axles = new ArrayList<>();
    /**
     * Added to a built position to give its plot position; it relies on the plot bounding box
     * starting at the westmost axle and at the northmost built row.
     */
    private final BlockPos offset;

    CartRig(TestGame game, int deckLength, boolean fourWheels, boolean withHitch) {
        this.game = game;
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = 0; x <= 2; x++) {
            for (int z = 0; z < deckLength; z++) blocks.add(set(new BlockPos(x, 65, z), Blocks.OAK_PLANKS.defaultBlockState()));
        }
        if (withHitch) blocks.add(set(new BlockPos(1, 65, -1), HarnessMod.HITCH.get().defaultBlockState()));
        // Four wheels put axles on the first and last deck rows; otherwise a single pair sits on
        // the middle row, which is z 1 for a deck three long.
        for (int z : fourWheels ? new int[] {0, deckLength - 1} : new int[] {deckLength / 2}) {
            blocks.add(axle(new BlockPos(-1, 65, z), Direction.WEST));
            blocks.add(axle(new BlockPos(3, 65, z), Direction.EAST));
        }
        ServerSubLevelContainer container = SubLevelContainer.getContainer(game.level);
        cart = container.assemble(blocks);
        // The deck was built high enough for the wheels to clear the ground; it is set down on them.
        cart.logicalPose().position().y -= 0.6575;
        var bounds = cart.getPlot().getBoundingBox();
        // With a hitch, the northmost row is z -1, so it takes +1, just as the deck's z 0 does
        // without one. For example, with minX 100 and minZ 200, plank (0, 65, 0) maps to (101, 65,
        // 201).
        offset = new BlockPos(bounds.minX + 1, 0, bounds.minZ - (withHitch ? -1 : 0));
        HitchEntity found = null;
        // hitch stays null when the cart is built without one, and axles holds each axle entity in
        // the plot's order.
        for (var actor : cart.getPlot().getBlockEntityActors()) {
            if (actor instanceof HitchEntity h) found = h;
            if (actor instanceof CartAxleEntity axle) axles.add(axle);
        }
        hitch = found;
    }

    CartRig(TestGame game) {
        this(game, 3, false, true);
    }

    private BlockPos set(BlockPos pos, BlockState state) {
        game.level.setBlock(pos, state, 3);
        return pos;
    }

    private BlockPos axle(BlockPos pos, Direction facing) {
        set(pos, CartWheels.AXLE.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(CartAxleBlock.ROW, 0));
        ((CartAxleEntity) game.level.getBlockEntity(pos)).replaceWheel(new ItemStack(CartWheels.Wheel.WOODEN.item.get()), true);
        return pos;
    }

    /** A block of the cart, by where it was built, as its plot position. */
    BlockPos plot(int x, int y, int z) {
        return offset.offset(x, y, z);
    }

    /** A point of the cart, by where it was built, where it stands now. */
    Vec3 world(double x, double y, double z) {
        // Only x and z are shifted, because plot positions keep their built height.
        return cart.logicalPose().transformPosition(new Vec3(x + offset.getX(), y, z + offset.getZ()));
    }

    /** A player standing on the middle of the deck. */
    ServerPlayer aboard(String name) {
        // The planks are at y 65, so 66 stands on them, at the deck's middle column and row.
        Vec3 deck = world(1.5, 66, 1.0);
        return game.player(name, deck.x, deck.y, deck.z);
    }

    /** An animal on the ground, on the player's lead. */
    <T extends Mob> T lead(ServerPlayer player, EntityType<T> type, double x, double z) {
        // x and z are world coordinates, and y 64 is the top of the ground.
        return leadTo(player, game.spawn(type, x, 64, z));
    }

    static <T extends Mob> T leadTo(ServerPlayer player, T animal) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        player.gameMode.rightClickEntity(animal);
        return animal;
    }

    /** The player's empty-handed click on the hitch's front. */
    InteractionResult clickHitch(ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return TestGame.click(player, TestGame.hit(hitch.getBlockPos(), Direction.NORTH, 0, 0));
    }

    /** A horse led to the front of the cart and attached. */
    Mob attachHorse(ServerPlayer player, double x) {
        // z -3.5 in the world is north of the cart, in front of the north-facing hitch, for a cart
        // that has not moved.
        Mob horse = lead(player, EntityType.HORSE, x, -3.5);
        clickHitch(player);
        return horse;
    }
}
