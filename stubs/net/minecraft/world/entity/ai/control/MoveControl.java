// Stand-in for Minecraft 1.21.1's MoveControl: where a mob's AI wants to walk, and how fast.
package net.minecraft.world.entity.ai.control;

public final class MoveControl {
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;

    /**
     * Only records the target; nothing here moves the mob toward it, unlike Minecraft's
     * MoveControl tick.
     */
    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
    }
}
