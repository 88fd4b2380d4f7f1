// Stand-in for Minecraft 1.21.1's Abilities: a player's game-mode powers.
package net.minecraft.world.entity.player;

public final class Abilities {
    /** Creative: placing and using items costs nothing. */
    public boolean instabuild;
}
