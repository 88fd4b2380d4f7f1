// Stand-in for Minecraft 1.21.1's GoalSelector: the control flags that block goals from running.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public final class GoalSelector {
    private final EnumSet<Goal.Flag> disabled = EnumSet.noneOf(Goal.Flag.class);

    public void disableControlFlag(Goal.Flag flag) {
        disabled.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabled.remove(flag);
    }

    public boolean isControlFlagDisabled(Goal.Flag flag) {
        return disabled.contains(flag);
    }
}
