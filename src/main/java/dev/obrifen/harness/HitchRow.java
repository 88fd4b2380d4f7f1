/*
 * Describes the straight run of hitches that share block, facing and row with a given hitch, along
 * the axis clockwise from its facing. find walks back to the row's first block, then scans forward
 * counting width and teams and choosing the owner. joins is the membership test, also used by
 * HitchBlock's outline code.
 */
package dev.obrifen.harness;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

record HitchRow(int width, double centerOffset, int teams, HitchEntity owner) {
    /**
     * Returns zero when the row holds more than one team, else the offset from the queried block
     * to the row centre.
     */
    double couplingOffset() {
        return teams > 1 ? 0 : centerOffset;
    }

    static HitchRow find(Level level, BlockPos pos, BlockState state) {
        var side = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        var first = pos;
        var before = 0;
        while (joins(level, first.relative(side.getOpposite()), state)) {
            first = first.relative(side.getOpposite());
            before++;
        }

        // The owner is the first hitch with a team, otherwise the first hitch in the row
        HitchEntity owner = null;
        HitchEntity firstTeam = null;
        var width = 0;
        var teams = 0;
        for (var next = first; joins(level, next, state); next = next.relative(side)) {
            width++;
            if (level.getBlockEntity(next) instanceof HitchEntity hitch) {
                if (owner == null) owner = hitch;
                if (hitch.teamSize() > 0) {
                    if (firstTeam == null) firstTeam = hitch;
                    teams++;
                }
            }
        }
        // centerOffset is measured from the queried block. For example, width 4 queried with
        // before 1 gives 1.5 - 1 = 0.5 blocks toward the row's far end.
        return new HitchRow(width, (width - 1) * 0.5D - before, teams, firstTeam != null ? firstTeam : owner);
    }

    static boolean joins(BlockGetter world, BlockPos pos, BlockState state) {
        // Positions in unloaded chunks count as not joined, so the scan stops there without
        // reading the block state.
        if (world instanceof Level level && !level.hasChunkAt(pos)) return false;
        var neighbor = world.getBlockState(pos);
        // Row must match as well, so side-by-side hitches at different heights form separate rows.
        return neighbor.is(state.getBlock()) &&
                neighbor.getValue(BlockStateProperties.HORIZONTAL_FACING) == state.getValue(BlockStateProperties.HORIZONTAL_FACING) &&
                neighbor.getValue(HitchBlock.ROW).equals(state.getValue(HitchBlock.ROW));
    }
}
