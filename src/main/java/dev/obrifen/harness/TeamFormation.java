package dev.obrifen.harness;

import net.minecraft.world.phys.Vec3;

/**
 * Places the animals of a team in rows of two behind one another, with a
 * fixed clearance between neighbouring lanes.
 */
final class TeamFormation {

    private static final double LANE_CLEARANCE = 0.2;

    private TeamFormation() {
    }

    /** Whether the animal at this slot sits behind the first row. */
    static boolean leader(final int slot) {
        return slot >= 2;
    }

    /**
     * The depth of the row holding {@code slot} behind the first row,
     * summed over each pair of adjacent rows from their longest animals.
     */
    static double depth(final double[] lengths, final int slot) {
        double depth = 0.0;
        // Rows start at even slots, and each pass adds the gap between the row at first - 2 and
        // the row at first. Slots 0 and 1 get 0. Slot 3 gets one gap: 0.7 + 0.84 * (longest of
        // animals 0,1 + longest of animals 2,3).
        for (int first = 2; first <= rowStart(slot); first += 2) {
            depth += 0.7 + 0.84 * (rowLength(lengths, first - 2) + rowLength(lengths, first));
        }
        return depth;
    }

    static int rowStart(final int slot) {
        return slot - slot % 2;
    }

    /**
     * The point between two anchors, split so that each side keeps its own
     * extent plus the lane clearance.
     */
    static Vec3 center(final Vec3 leader, final double leaderEnd, final Vec3 partner,
                       final double partnerEnd) {
        final double toLeader = leaderEnd + TeamFormation.LANE_CLEARANCE;
        final double toPartner = partnerEnd + TeamFormation.LANE_CLEARANCE;
        return leader.lerp(partner, toPartner / (toLeader + toPartner));
    }

    private static double rowLength(final double[] lengths, final int first) {
        // With an odd number of animals the last row holds only one, so its length is used alone
        // rather than reading past the array.
        return first + 1 == lengths.length ? lengths[first] : Math.max(lengths[first], lengths[first + 1]);
    }

    /**
     * The sideways shift from the centre column: the two animals of a row sit
     * to either side, offset by half the other animal's width plus the lane
     * clearance. An animal alone in its row takes the centre.
     */
    static double lane(final double[] widths, final int slot) {
        final int first = TeamFormation.rowStart(slot);
        final int end = Math.min(first + 2, widths.length);
        if (end - first == 1) {
            return 0.0;
        }
        // The other slot in the same row: slot == first gives first + 1, and first + 1 gives
        // first.
        final int other = first + 1 - (slot - first);
        final double side = slot == first ? -1.0 : 1.0;
        // The left animal is offset by its partner's width, not its own. For example, a partner width
        // of 1.0 gives -0.6.
        return side * (widths[other] + TeamFormation.LANE_CLEARANCE) * 0.5;
    }
}
