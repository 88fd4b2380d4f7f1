// Stand-in for NeoForge 21.1's ClientTickEvent: posted on the game bus before and after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /**
     * Only Post exists here; NeoForge also has ClientTickEvent.Pre.
     */
    public static final class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
