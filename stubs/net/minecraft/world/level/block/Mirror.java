// Stand-in for Minecraft 1.21.1's Mirror: a mirroring of a structure.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    // LEFT_RIGHT flips along Z (north <-> south); FRONT_BACK flips along X (east <-> west).
    public Direction mirror(Direction d) {
        return switch (this) {
            case NONE -> d;
            case LEFT_RIGHT -> d.getAxis() == Direction.Axis.Z ? d.getOpposite() : d;
            case FRONT_BACK -> d.getAxis() == Direction.Axis.X ? d.getOpposite() : d;
        };
    }
}
