package dev.obrifen.harness;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.minecraft.world.phys.Vec3;

/**
 * The trail the leading row has walked, flattened onto the ground plane,
 * so that following rows can be placed at a distance behind it.
 */
final class TeamTrack {

    /** Minimum trail distance between two stored points. */
    private static final double SAMPLE_SPACING = 0.1;

    /** Extra trail kept beyond the team's own length. */
    private static final double HISTORY_MARGIN = 4.0;

    /** A position on the ground plane and the heading there. */
    record Sample(Vec3 position, Vec3 heading) {
    }

    /** A sampled position on the ground plane at a distance from the trail's origin. */
    private record Point(Vec3 position, double distance) {
    }

    private final Deque<Point> points = new ArrayDeque<>();
    private Vec3 head;
    private Vec3 heading;
    private double distance;

    /**
     * Seeds the trail at the hitch and extends it through the given centres,
     * skipping ones that coincide with the current head.
     */
    TeamTrack(final Vec3 hitch, final Vec3[] centers, final Vec3 forward) {
        // All points are flattened to y = 0, so distances along the trail are horizontal only.
        this.head = hitch.multiply(1.0, 0.0, 1.0);
        this.heading = forward;
        this.points.add(new Point(this.head, 0.0));
        for (final Vec3 center : centers) {
            final Vec3 next = center.multiply(1.0, 0.0, 1.0);
            final Vec3 delta = next.subtract(this.head);
            // Centres closer than 0.001 to the head are skipped, so that normalize never sees a
            // zero vector and no stored span has zero length.
            if (delta.lengthSqr() < 1.0E-6) {
                continue;
            }
            this.heading = delta.normalize();
            this.head = next;
            this.distance += delta.length();
            this.points.add(new Point(this.head, this.distance));
        }
    }

    /**
     * Moves the head to the new centre, turns the heading by the steering,
     * and drops trail history older than the team length plus a margin.
     *
     * @return the distance travelled, or 0 if the move was negligible
     */
    double advance(final Vec3 center, final double steering, final double teamLength) {
        final Vec3 next = center.multiply(1.0, 0.0, 1.0);
        final double progress = next.distanceTo(this.head);
        if (progress < 0.001) {
            return 0.0;
        }
        // The turn grows with distance moved, counted only up to 0.5, and shrinks for longer
        // teams. For example, progress 0.5, steering 1 and teamLength 10 give 0.5 / 6.9 ≈ 0.072
        // rad.
        final double angle = Math.min(progress, 0.5) * steering / (4.5 + 0.24 * teamLength);
        // This rotates the heading within the ground plane toward sideOf. Normalizing stops its
        // length drifting over many steps.
        this.heading = this.heading.scale(Math.cos(angle))
            .add(TeamTrack.sideOf(this.heading).scale(Math.sin(angle)))
            .normalize();
        this.head = next;
        this.distance += progress;
        // The head is always used as the newest point in positionAt, so skipping close samples
        // here loses no position.
        if (this.distance - this.points.getLast().distance() >= TeamTrack.SAMPLE_SPACING) {
            this.points.addLast(new Point(this.head, this.distance));
        }
        final double keepSince = this.distance - teamLength - TeamTrack.HISTORY_MARGIN;
        // At least two points are always kept, so the trail never shrinks to the head alone.
        while (this.points.size() > 2 && this.points.getFirst().distance() < keepSince) {
            final Point oldest = this.points.removeFirst();
            // Keep one point at or before the cut-off so interpolation still reaches it.
            if (this.points.getFirst().distance() > keepSince) {
                this.points.addFirst(oldest);
                break;
            }
        }
        return progress;
    }

    /** The head of the trail and its heading. */
    Sample leader() {
        return new Sample(this.head, this.heading);
    }

    /**
     * The position {@code behind} along the trail from the head, and the
     * trail's direction around that point.
     */
    Sample follow(final double behind) {
        final double station = this.distance - behind;
        final Vec3 position = this.positionAt(station);
        // The tangent is taken over a short chord from 0.25 behind to 0.13 ahead. Near the head
        // the forward end stops at the head. A zero chord normalizes to zero, so the check falls
        // back to the heading.
        final Vec3 tangent = this.positionAt(station + 0.13).subtract(this.positionAt(station - 0.25)).normalize();
        return new Sample(position, tangent.lengthSqr() > 0.5 ? tangent : this.heading);
    }

    /**
     * The trail position at a distance from its origin, interpolated between
     * stored points and extrapolated past the oldest one.
     */
    private Vec3 positionAt(final double station) {
        if (station >= this.distance) {
            return this.head;
        }
        // The head is treated as the newest point even when it is not stored.
        Point newer = new Point(this.head, this.distance);
        Vec3 oldestHeading = this.heading;
        final Iterator<Point> iterator = this.points.descendingIterator();
        while (iterator.hasNext()) {
            final Point older = iterator.next();
            final double span = newer.distance() - older.distance();
            // This skips zero spans, such as the head and a last point stored at the same
            // distance, before dividing by span.
            if (span < 1.0E-6) {
                continue;
            }
            if (station >= older.distance()) {
                return older.position().lerp(newer.position(), (station - older.distance()) / span);
            }
            oldestHeading = newer.position().subtract(older.position()).normalize();
            newer = older;
        }
        // Past the oldest point the trail continues straight along its oldest segment. With no
        // usable segment it continues along the current heading.
        return newer.position().add(oldestHeading.scale(station - newer.distance()));
    }

    private static Vec3 sideOf(final Vec3 direction) {
        return new Vec3(-direction.z, 0.0, direction.x);
    }
}
