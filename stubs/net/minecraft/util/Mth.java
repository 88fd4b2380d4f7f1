// Stand-in for Minecraft 1.21.1's Mth: the game's small math helpers.
package net.minecraft.util;

public final class Mth {
    // Angle wrapped into [-180, 180).
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    // Interpolates between two angles the short way round.
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    // Turns current toward target the short way round by at most maxStep degrees.
    public static float approachDegrees(float current, float target, float maxStep) {
        float step = Math.abs(maxStep);
        return current + clamp(wrapDegrees(target - current), -step, step);
    }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
}
