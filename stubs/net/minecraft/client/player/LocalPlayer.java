// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player, with its input and the
// messages shown to it.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    public Input input = new Input();
    private final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** Chat and overlay messages alike are kept, oldest first, for the host to read. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // The game shows overlay text above the hotbar rather than in chat.
        messages.add(message);
    }

    public List<Component> messages() {
        return List.copyOf(messages);
    }
}
