// Stand-in for Minecraft 1.21.1's PathNavigation: the stand-in plans no paths, so stopping only
// clears the flag that one is being followed.
package net.minecraft.world.entity.ai.navigation;

public final class PathNavigation {
    private boolean inProgress;

    public void stop() {
        inProgress = false;
    }
}
