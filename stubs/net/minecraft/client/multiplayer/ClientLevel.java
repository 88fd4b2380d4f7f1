// Stand-in for Minecraft 1.21.1's ClientLevel: the client's copy of the overworld. It learns of
// blocks, and block entity data, only through what the server sends it.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ClientLevel extends Level {
    /**
     * Always the overworld here; the game's constructor takes the dimension among many other
     * arguments.
     */
    public ClientLevel() {
        super(true, Level.OVERWORLD);
    }

    /** A block update from the server: the new state, then its block entity's update packet. */
    public void handleBlockChange(ServerLevel.BlockChange change) {
        setBlock(change.pos(), change.state(), 0);
        BlockEntity blockEntity = getBlockEntity(change.pos());
        if (blockEntity != null && change.packet() != null) blockEntity.onDataPacket(change.packet(), registryAccess());
    }
}
