// Stand-in for Minecraft 1.21.1's KeyMapping: a named key binding that is held down or not.
package net.minecraft.client;

public final class KeyMapping {
    private final String name;
    private boolean down;

    /**
     * Takes only a name here; the game's constructor also takes a default key and a category.
     */
    public KeyMapping(String name) {
        this.name = name;
    }

    public boolean isDown() {
        return down;
    }

    /** The host presses and releases keys through this, as the game's keyboard handler does. */
    public void setDown(boolean down) {
        this.down = down;
    }
}
