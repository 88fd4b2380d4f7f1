// Stand-in for NeoForge 21.1's ClientPlayerNetworkEvent: the local player's connection events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    /** Posted when the client leaves its server or world. */
    public static final class LoggingOut extends ClientPlayerNetworkEvent {
        private final LocalPlayer player;

        /**
         * The player is stored but has no getter, unlike NeoForge, where LoggingOut offers
         * getPlayer.
         */
        public LoggingOut(LocalPlayer player) {
            this.player = player;
        }
    }
}
