// Stand-in for Minecraft 1.21.1's ServerPlayer: the server's copy of a player. Messages it is
// sent are kept in order (and handed to its client, where one is connected).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final List<Component> messages = new ArrayList<>();
    private Consumer<Component> client = message -> { };

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
        client.accept(message);
    }

    public List<Component> messages() {
        return messages;
    }

    /** The host's connection to this player's client. */
    public void setClientListener(Consumer<Component> listener) {
        client = listener;
    }

    /** Players are moved by their client, not by the server's physics. */
    @Override
    public void tick() {
        // The game's tick also ticks the game mode, syncs the open container and checks
        // advancements, whereas here only the previous position and body yaw are kept.
        xo = getX();
        yo = getY();
        zo = getZ();
        yBodyRotO = yBodyRot;
    }
}
