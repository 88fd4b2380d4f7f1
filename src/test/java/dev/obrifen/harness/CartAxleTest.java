/*
 * Checks the cart axle block and the wheel it carries. Each test places axles against a row of
 * stone by aiming the axle item at a face and an in-face offset. It then uses stacks on the axle's
 * north face, its mounting face, and reads the block state, the block entity's wheel, the stacks
 * and the drops. The block state holds the facing and the mounting cell, while the block entity
 * holds the wheel geometry and stack. That wheel stays through state changes, saving and the trip
 * to the client.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 10, 11, 12 and the axle's part of 14: cart axles, and wheels mounted on them. */
final class CartAxleTest {
    /**
     * WALL is in the stone row built by the constructor; an axle aimed at its north face lands at
     * AXLE, one block north.
     */
    private static final BlockPos WALL = new BlockPos(0, 64, 0);
    private static final BlockPos AXLE = WALL.north();
    private final TestGame game = new TestGame().ground(6);
    private final ServerPlayer player = game.player(0.5, 64, -3.5);

    CartAxleTest() {
        // Stone runs from x -1 to 2, so WALL and WALL.east() both have free north faces and stone
        // to each side.
        for (int x = -1; x <= 2; x++) game.level.setBlock(new BlockPos(x, 64, 0), Blocks.STONE.defaultBlockState(), 3);
    }

    /**
     * Returns the state of the block in front of the clicked face, where the axle lands, not the
     * state of the clicked block.
     */
    private BlockState placeAxle(BlockPos against, Direction face, double u, double v) {
        TestGame.use(player, new ItemStack(CartWheels.AXLE_ITEM.get()), TestGame.hit(against, face, u, v));
        return game.level.getBlockState(against.relative(face));
    }

    private CartAxleEntity axle(BlockPos pos) {
        return (CartAxleEntity) game.level.getBlockEntity(pos);
    }

    private static ItemStack wheels(CartWheels.Wheel wheel, int count) {
        return new ItemStack(wheel.item.get(), count);
    }

    /**
     * Clicks the middle of the north face; every axle here is placed against a north face, so it
     * faces north and mounts its wheel there.
     */
    private InteractionResult useOnMountingFace(ItemStack stack, BlockPos pos) {
        return TestGame.use(player, stack, TestGame.hit(pos, Direction.NORTH, 0.0, 0.0));
    }

    @Test
    void anAxleTakesTheCellOfTheClickAndKeepsItsMountThroughRotationAndMirror() {
        // Offsets -0.3, 0 and 0.3 fall in the three thirds of the face, so the nine pairs reach
        // every column and row cell.
        double[] cells = {-0.3, 0.0, 0.3};
        for (double u : cells) {
            for (double v : cells) {
                BlockState state = placeAxle(WALL, Direction.NORTH, u, v);
                assertEquals(Direction.NORTH, state.getValue(BlockStateProperties.HORIZONTAL_FACING));
                assertEquals(List.of(CartAxleBlock.cell(u), CartAxleBlock.cell(v)), List.of(state.getValue(CartAxleBlock.COLUMN), state.getValue(CartAxleBlock.ROW)));
                // The shape's middle sits at the mount, 5/16 from the block's centre per cell.
                Vec3 middle = state.getShape(game.level, AXLE).bounds().getCenter();
                Vec3 mount = CartAxleBlock.mountOffset(state);
                // A north face is seen from the north, so u is mirrored: u 0.3 gives x -0.3125,
                // and u 0 gives 0.
                assertEquals(-Math.signum(u) * 5 / 16.0, mount.x, 1e-9);
                assertEquals(Math.signum(v) * 5 / 16.0, mount.y, 1e-9);
                // z 14.5/16 puts the shape's middle next to the block's south side, against the
                // wall the axle was placed on.
                assertEquals(new Vec3(0.5 + mount.x, 0.5 + mount.y, 14.5 / 16), middle);
                Vec3 turned = CartAxleBlock.mountOffset(state.rotate(Rotation.CLOCKWISE_90));
                // A clockwise quarter turn maps the mount (x, y, z) to (-z, y, x), and a
                // left-right mirror negates z.
                assertEquals(0.0, turned.distanceTo(new Vec3(-mount.z, mount.y, mount.x)), 1e-9);
                assertEquals(0.0, CartAxleBlock.mountOffset(state.mirror(Mirror.LEFT_RIGHT)).distanceTo(new Vec3(mount.x, mount.y, -mount.z)), 1e-9);
                // The cell is cleared so the next pair of offsets places into the same empty
                // block.
                game.level.removeBlock(AXLE, false);
            }
        }
        // An axle placed on an up face is expected to face north in the middle cell (1, 1),
        // whatever the offsets.
        BlockState onTop = placeAxle(new BlockPos(3, 63, 3), Direction.UP, 0.2, 0.2);
        assertEquals(List.of(Direction.NORTH, 1, 1), List.of(onTop.getValue(BlockStateProperties.HORIZONTAL_FACING),
                onTop.getValue(CartAxleBlock.COLUMN), onTop.getValue(CartAxleBlock.ROW)));
    }

    @Test
    void aWheelMountsOnTheMountingFaceAndAReplacedOneComesBack() {
        placeAxle(WALL, Direction.NORTH, 0, 0);
        ItemStack held = wheels(CartWheels.Wheel.WOODEN, 2);
        // Mounting consumes one of the two wheels held.
        assertEquals(InteractionResult.CONSUME, useOnMountingFace(held, AXLE));
        assertSame(CartWheels.Wheel.WOODEN.geometry, axle(AXLE).wheel());
        assertEquals(1, held.getCount());

        useOnMountingFace(wheels(CartWheels.Wheel.IRON_RIM, 1), AXLE);
        assertSame(CartWheels.Wheel.IRON_RIM.geometry, axle(AXLE).wheel());
        // The wooden wheel that was replaced goes into the inventory, exactly once.
        assertEquals(1, player.getInventory().items.stream().filter(s -> s.is(CartWheels.Wheel.WOODEN.item.get())).count());

        // In creative the held stack stays, and the mounted wheel never comes back.
        player.getAbilities().instabuild = true;
        ItemStack creative = wheels(CartWheels.Wheel.WIDE, 1);
        useOnMountingFace(creative, AXLE);
        assertEquals(1, creative.getCount());
        useOnMountingFace(wheels(CartWheels.Wheel.LARGE_WIDE, 1), AXLE);
        assertTrue(player.getInventory().items.stream().noneMatch(s -> s.is(CartWheels.Wheel.WIDE.item.get())));
    }

    @Test
    void anEmptyMainHandMountsTheOffHandWheelAndOtherClicksChangeNothing() {
        placeAxle(WALL, Direction.NORTH, 0, 0);
        player.setItemInHand(InteractionHand.OFF_HAND, wheels(CartWheels.Wheel.LARGE_WOODEN, 1));
        // An empty main hand falls back to the off-hand wheel, which is used up.
        useOnMountingFace(ItemStack.EMPTY, AXLE);
        assertSame(CartWheels.Wheel.LARGE_WOODEN.geometry, axle(AXLE).wheel());
        assertTrue(player.getOffhandItem().isEmpty());

        placeAxle(new BlockPos(2, 64, 0), Direction.NORTH, 0, 0);
        BlockPos other = new BlockPos(2, 64, -1);
        ItemStack held = wheels(CartWheels.Wheel.WOODEN, 1);
        // A wheel on a face that is not the mounting face, and a lead on the mounting face, both
        // leave the axle empty and the stack whole.
        TestGame.use(player, held, TestGame.hit(other, Direction.EAST, 0, 0));
        TestGame.use(player, new ItemStack(Items.LEAD), TestGame.hit(other, Direction.NORTH, 0, 0));
        assertNull(axle(other).wheel());
        assertEquals(1, held.getCount());
    }

    @Test
    void aWheelThatWouldCutANeighbouringWheelIsRefused() {
        placeAxle(WALL, Direction.NORTH, 0, 0);
        // Two axles side by side with the same middle cell are too close for two wooden wheels, so
        // the second mount is refused and nothing is used up.
        placeAxle(WALL.east(), Direction.NORTH, 0, 0);
        useOnMountingFace(wheels(CartWheels.Wheel.WOODEN, 1), AXLE);
        ItemStack held = wheels(CartWheels.Wheel.WOODEN, 1);
        useOnMountingFace(held, AXLE.east());
        assertNull(axle(AXLE.east()).wheel());
        assertEquals(1, held.getCount());
        assertEquals("That wheel would overlap another wheel.", TestGame.lastMessage(player));
    }

    @Test
    void anEmptyHandTakesTheWheelAndBreakingTheAxleDropsIt() {
        placeAxle(WALL, Direction.NORTH, 0, 0);
        useOnMountingFace(wheels(CartWheels.Wheel.WOODEN, 1), AXLE);
        // An empty hand takes the wheel off into the selected slot.
        useOnMountingFace(ItemStack.EMPTY, AXLE);
        assertNull(axle(AXLE).wheel());
        assertTrue(player.getInventory().getSelected().is(CartWheels.Wheel.WOODEN.item.get()));

        // A wheel handed back to a full inventory drops at the player.
        useOnMountingFace(player.getInventory().getSelected(), AXLE);
        // Every slot now holds a full stack of leads, so the wooden wheel put back by the next
        // mount has nowhere to go and drops.
        Collections.fill(player.getInventory().items, new ItemStack(Items.LEAD, 64));
        useOnMountingFace(wheels(CartWheels.Wheel.WIDE, 2), AXLE);
        assertEquals(List.of(CartWheels.Wheel.WOODEN.item.get()), game.drops().stream().map(ItemStack::getItem).toList());

        // Only the ROW property changes and the block stays an axle, so the block entity and its
        // wide wheel are expected to remain.
        game.level.setBlock(AXLE, game.level.getBlockState(AXLE).setValue(CartAxleBlock.ROW, 2), 3);
        assertSame(CartWheels.Wheel.WIDE.geometry, axle(AXLE).wheel());
        player.gameMode.destroyBlock(AXLE);
        // Breaking the axle adds the mounted wide wheel to the earlier wooden drop.
        assertEquals(2, game.drops().size());
        assertTrue(game.drops().getLast().is(CartWheels.Wheel.WIDE.item.get()));
    }

    @Test
    void withoutOffroadATireIsNoWheelAndOwnWheelsCarryNoTire() {
        placeAxle(WALL, Direction.NORTH, 0, 0);
        ItemStack tire = new ItemStack(Items.LEAD);
        // A lead carrying an Offroad tire component is still refused as a wheel, and the mod's own
        // wheel items carry no such component.
        tire.set(OffroadDataComponents.TIRE, new TireLike(0.5F, Vec3.ZERO, Vec3.ZERO, Optional.empty(), 1.0F));
        useOnMountingFace(tire, AXLE);
        assertNull(axle(AXLE).wheel());
        assertNull(new ItemStack(CartWheels.Wheel.WOODEN.item.get()).get(OffroadDataComponents.TIRE));
    }

    @Test
    void theWheelSurvivesSavingAndReachesTheClient() {
        ClientLevel client = new ClientLevel();
        // Block changes in the server level are passed to this client level, which is how the
        // axle's entity reaches it.
        game.level.setClientListener(client::handleBlockChange);
        placeAxle(WALL, Direction.NORTH, 0, 0);
        useOnMountingFace(wheels(CartWheels.Wheel.LARGE_IRON_RIM, 1), AXLE);

        var saved = axle(AXLE).saveWithoutMetadata(game.level.registryAccess());
        var loaded = new CartAxleEntity(AXLE, game.level.getBlockState(AXLE));
        loaded.loadWithComponents(saved, game.level.registryAccess());
        assertSame(CartWheels.Wheel.LARGE_IRON_RIM.geometry, loaded.wheel());
        // The wheel was mounted by a player outside creative, so the saved entity marks it to come
        // back.
        assertTrue(saved.getBoolean("ReturnWheel"));

        var onClient = (CartAxleEntity) client.getBlockEntity(AXLE);
        assertSame(CartWheels.Wheel.LARGE_IRON_RIM.geometry, onClient.wheel());
        assertTrue(onClient.wheelStack().is(CartWheels.Wheel.LARGE_IRON_RIM.item.get()));
    }
}
