// Stand-in for Sable's BlockSubLevelAssemblyListener: told when assembly moves the block.
package dev.ryanhcode.sable.api.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockSubLevelAssemblyListener {
    void beforeMove(ServerLevel source, ServerLevel destination, BlockState state, BlockPos from, BlockPos to);

    void afterMove(ServerLevel source, ServerLevel destination, BlockState state, BlockPos from, BlockPos to);
}
