/*
 * Places hitches by simulating item use on block faces, and checks the facing and row each hitch
 * takes, how neighbouring hitches join into a HitchRow, and the block shapes that follow from
 * that. place() clicks a face of a block and reads the state of the cell next to that face, where
 * the hitch lands. HitchRow.find() then reports the width, centre offset and owning block entity
 * for any cell in a row.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 2: hitches placed from a click, and the rows they join into. */
final class HitchPlacementTest {
    private final TestGame game = new TestGame().ground(6);
    /**
     * The player stands north of the blocks at z -4.5. The orientation check on a top face depends
     * on this position.
     */
    private final ServerPlayer player = game.player(0.5, 64, -4.5);

    /**
     * The height argument is the click's vertical offset on the face. It decides which ROW the
     * hitch takes.
     */
    private BlockState place(BlockPos against, Direction face, double height) {
        TestGame.use(player, new ItemStack(HarnessMod.HITCH_ITEM.get()), TestGame.hit(against, face, 0.0, height));
        return game.level.getBlockState(against.relative(face));
    }

    @Test
    void aHitchFacesTheClickedSideFaceAndTakesItsRowFromTheClickHeight() {
        BlockPos wall = new BlockPos(0, 64, 0);
        game.level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        double[] heights = {-0.3, 0.0, 0.3, 0.1};
        Direction[] faces = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (int i = 0; i < faces.length; i++) {
            BlockState state = place(wall, faces[i], heights[i]);
            assertSame(HarnessMod.HITCH.get(), state.getBlock());
            assertEquals(faces[i], state.getValue(BlockStateProperties.HORIZONTAL_FACING));
            // Whatever the click height, the ROW value equals CartAxleBlock.cell applied to that
            // height.
            assertEquals(CartAxleBlock.cell(heights[i]), state.getValue(HitchBlock.ROW));
        }
        // On a top face it faces back toward the player, who looks south.
        BlockState onTop = place(new BlockPos(3, 63, 3), Direction.UP, 0.0);
        assertEquals(Direction.NORTH, onTop.getValue(BlockStateProperties.HORIZONTAL_FACING));
        // Rotating the state a quarter turn clockwise turns a north-facing hitch to face east.
        assertEquals(Direction.EAST, onTop.rotate(Rotation.CLOCKWISE_90).getValue(BlockStateProperties.HORIZONTAL_FACING));
    }

    @Test
    void sideBySideHitchesOfOneFacingAndRowJoinIntoARow() {
        // Four stone blocks in a line along x. Hitches placed on their north faces land at z -1.
        for (int x = 0; x <= 3; x++) game.level.setBlock(new BlockPos(x, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        for (int x = 0; x <= 2; x++) place(new BlockPos(x, 64, 0), Direction.NORTH, 0.0);
        // A click height of 0.3 gives a different row value, so this fourth hitch stays a row of
        // its own.
        BlockState apart = place(new BlockPos(3, 64, 0), Direction.NORTH, 0.3);

        HitchEntity first = (HitchEntity) game.level.getBlockEntity(new BlockPos(0, 64, -1));
        for (int x = 0; x <= 2; x++) {
            BlockPos pos = new BlockPos(x, 64, -1);
            HitchRow row = HitchRow.find(game.level, pos, game.level.getBlockState(pos));
            assertEquals(3, row.width());
            // In the three-wide north-facing row, x 0 has an offset of +1, x 1 has 0 and x 2 has
            // -1, which is each hitch's distance to the middle cell.
            assertEquals(1.0 - x, row.centerOffset(), 1e-9);
            // Every member of the row reports the same owner, the block entity at the row's x 0
            // end.
            assertSame(first, row.owner());
        }
        assertEquals(1, HitchRow.find(game.level, new BlockPos(3, 64, -1), apart).width());
        // Two hitches on the wall's far side make a row of two, its centre on their seam.
        for (int x = 0; x <= 1; x++) place(new BlockPos(x, 64, 0), Direction.SOUTH, 0.0);
        for (int x = 0; x <= 1; x++) {
            BlockPos pos = new BlockPos(x, 64, 1);
            HitchRow pair = HitchRow.find(game.level, pos, game.level.getBlockState(pos));
            // For two south-facing hitches the centre falls on their seam: x 0 gives -0.5 and x 1
            // gives +0.5. The sign is the reverse of the north-facing row, where x 0 gave a
            // positive offset.
            assertEquals(List.of(2, x == 0 ? -0.5 : 0.5), List.of(pair.width(), pair.centerOffset()));
        }

        // The inner ends lose their insets; only the middle hitch, at the row's centre, has a socket.
        assertEquals(new AABB(2 / 16.0, 5 / 16.0, 12 / 16.0, 1, 11 / 16.0, 1), shape(0));
        assertEquals(new AABB(0, 5 / 16.0, 10 / 16.0, 1, 11 / 16.0, 1), shape(1));
        assertEquals(new AABB(0, 5 / 16.0, 12 / 16.0, 14 / 16.0, 11 / 16.0, 1), shape(2));
    }

    /**
     * Returns the bounds of the shape of the north-facing hitch at z -1 for the given x.
     */
    private AABB shape(int x) {
        BlockPos pos = new BlockPos(x, 64, -1);
        return game.level.getBlockState(pos).getShape(game.level, pos).bounds();
    }
}
