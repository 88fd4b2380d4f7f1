/*
 * Checks the numbers a team is built from against hand-worked values: body fit and force from
 * DraftAnimals, pace under load, row depth and lanes from TeamFormation, and TeamTrack's steered
 * trail. Only the fit test spawns animals.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules a team rests on: body fit, pulling force and pace, formation, and the track. */
final class TeamRulesTest {
    private final TestGame game = new TestGame();

    @Test
    void fitAndForceFollowTheBodyAndHorsesUseTheirBreedRow() {
        Mob horse = game.spawn(EntityType.HORSE, 0, 64, 0);
        DraftAnimals.Fit horseFit = DraftAnimals.fit(horse);
        // Every component of the horse's Fit must match, and its force must come out at exactly
        // 320.
        assertEquals(new DraftAnimals.Fit(1.1, 1.1, 0.68 * 1.1, 1.332 * 1.1, 1.1, true), horseFit);
        assertEquals(0.0, horseFit.reachExtension());
        assertEquals(320.0, DraftAnimals.force(horse, horseFit));

        Mob wolf = game.spawn(EntityType.WOLF, 0, 64, 0);
        DraftAnimals.Fit wolfFit = DraftAnimals.fit(wolf);
        assertEquals(0.6 * 0.74, wolfFit.length(), 1e-6);
        assertEquals(0.36, wolfFit.size(), 1e-6);
        // The wolf's expected force is 510 × length × width × (top − bottom), never below 12; its
        // length is 0.6 × 0.74 = 0.444.
        assertEquals(Math.max(12, 510 * wolfFit.length() * wolfFit.width() * (wolfFit.top() - wolfFit.bottom())),
                DraftAnimals.force(wolf, wolfFit), 1e-9);
        // The default row for an animal the table does not name.
        assertEquals(0.4 * 0.80, DraftAnimals.fit(game.spawn(EntityType.CHICKEN, 0, 64, 0)).length(), 1e-6);
        // Camels and llamas are horses in the game, yet take their own rows.
        DraftAnimals.Fit camelFit = DraftAnimals.fit(game.spawn(EntityType.CAMEL, 0, 64, 0));
        assertEquals(1.7 * 1.06, camelFit.length(), 1e-6);
        assertFalse(camelFit.equine());
        assertEquals(0.9 * 0.94, DraftAnimals.fit(game.spawn(EntityType.LLAMA, 0, 64, 0)).length(), 1e-6);
    }

    @Test
    void paceFallsLinearlyFromLightToHeavyLoads() {
        // The second argument is a reciprocal: under a first argument of 400, 1/100, 1/200 and
        // 1/320 expect pace 1, 0.5 and 0, and a first argument of 0 expects 0 even at 1/100.
        assertEquals(1.0, DraftAnimals.loadPace(400, 1 / 100.0));
        assertEquals(0.5, DraftAnimals.loadPace(400, 1 / 200.0), 1e-9);
        assertEquals(0.0, DraftAnimals.loadPace(400, 1 / 320.0));
        assertEquals(0.0, DraftAnimals.loadPace(0, 1 / 100.0));
    }

    @Test
    void rowsStackByTheirLongestAnimalAndPairsSplitTheLane() {
        double[] lengths = {1.0, 0.8, 1.1, 0.5, 0.9};
        assertEquals(0.0, TeamFormation.depth(lengths, 1));
        // By these expectations the lengths pair by index into rows (0, 1), (2, 3) and (4), whose
        // longest are 1.0, 1.1 and 0.9. Each row back adds 0.7 plus 0.84 times both rows' longest,
        // so index 3 sits at 2.464 and index 4 at 4.844.
        assertEquals(0.7 + 0.84 * (1.0 + 1.1), TeamFormation.depth(lengths, 3), 1e-9);
        assertEquals(0.7 + 0.84 * 2.1 + 0.7 + 0.84 * (1.1 + 0.9), TeamFormation.depth(lengths, 4), 1e-9);
        double[] widths = {1.0, 1.4, 0.6};
        // Each of 0 and 1 sits half its partner's width plus 0.1 off centre, -(0.7 + 0.1) and
        // +(0.5 + 0.1); index 2, alone in its row, stays on the centre line.
        assertEquals(-0.8, TeamFormation.lane(widths, 0), 1e-9);
        assertEquals(0.6, TeamFormation.lane(widths, 1), 1e-9);
        assertEquals(0.0, TeamFormation.lane(widths, 2));
        // The row's middle sits where each car is offset by its partner's extent, as lane() places them.
        assertEquals(2 * 1.0 / 2.2, TeamFormation.center(Vec3.ZERO, 1.0, new Vec3(2, 0, 0), 0.8).x, 1e-9);
    }

    @Test
    void theTrackTurnsWithSteeringAndPlacesFollowersBehindTheHead() {
        TeamTrack track = new TeamTrack(Vec3.ZERO, new Vec3[] {new Vec3(0, 5, -1), new Vec3(0, 0, -2)}, new Vec3(0, 0, -1));
        assertEquals(0.0, track.advance(new Vec3(0, 0, -2.0005), 0.0, 4.0));
        assertEquals(0.5, track.advance(new Vec3(0, 0, -2.5), 1.0, 4.0), 1e-9);
        Vec3 heading = track.leader().heading();
        assertTrue(heading.x > 0 && Math.abs(heading.length() - 1) < 1e-9);
        TeamTrack.Sample behind = track.follow(1.5);
        assertEquals(0.0, behind.position().distanceTo(new Vec3(0, 0, -1)), 1e-9);
        assertEquals(0.0, behind.heading().distanceTo(new Vec3(0, 0, -1)), 1e-9);
        // Past the oldest point the trail runs on straight.
        assertEquals(0.0, track.follow(4.0).position().distanceTo(new Vec3(0, 0, 1.5)), 1e-9);
    }
}
