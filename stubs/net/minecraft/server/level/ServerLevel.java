// Stand-in for Minecraft 1.21.1's ServerLevel: the authoritative level. A tick goes as the game's:
// game time, then each entity (EntityTickEvent.Pre, then its own tick), then block entity
// tickers, then Sable's physics step.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private Consumer<BlockChange> clients = change -> { };

    public ServerLevel() {
        this(Level.OVERWORLD);
    }

    public ServerLevel(ResourceKey<Level> dimension) {
        super(false, dimension);
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    /** Where block changes go to reach the clients that watch this level (the host's connection). */
    public void setClientListener(Consumer<BlockChange> listener) {
        clients = listener;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        clients.accept(new BlockChange(pos, newState, blockEntity == null ? null : blockEntity.getUpdatePacket()));
    }

    /**
     * Takes no BooleanSupplier, unlike the game's tick(BooleanSupplier), and runs no weather,
     * chunk, raid or scheduled block ticks.
     */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            if (!entity.isRemoved()) entity.tick();
        }
        tickBlockEntities();
        if (SubLevelContainer.getContainer(this) instanceof ServerSubLevelContainer container) container.physicsTick(0.05);
    }

    /** A changed block as a client receives it: the state and the block entity's update packet. */
    public record BlockChange(BlockPos pos, BlockState state, ClientboundBlockEntityDataPacket packet) {
    }
}
