/*
 * Exercises the rules beneath driving directly, without keys or chat. Controls turns input packets
 * into a bitmask read against a time and a binding. WheelGround finds the gap and the surface
 * normal under a wheel, and how fast it may come up to a step. CartRighting.uprightPose rebuilds a
 * pose that keeps only yaw. HitchEntity.controllingHitch chooses which of a cart's hitches steers
 * it. Each test builds its own cart on ground 30 wide.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

/** The rules under the cart jobs: key arming and expiry, wheel ground, righting, and which hitch rules. */
final class CartRulesTest {
    private final TestGame game = new TestGame().ground(30);

    @Test
    void travelKeysArmOnlyAfterAReleaseAndExpireAfterFiveTicks() {
        CartRig rig = new CartRig(game);
        ServerPlayer driver = rig.aboard("Steve");
        rig.attachHorse(driver, 1.5);
        rig.clickHitch(driver);
        Controls.Binding binding = Controls.serverBinding(driver);
        long now = game.level.getGameTime();

        Controls.acceptInput(driver, Controls.FORWARD | Controls.LEFT);
        // In the first input only LEFT is read and FORWARD is dropped; after an input with nothing
        // held, FORWARD counts.
        assertEquals(Controls.LEFT, Controls.read(driver, now, binding));
        Controls.acceptInput(driver, 0);
        Controls.acceptInput(driver, Controls.FORWARD);
        // Input is read at five ticks past the time it arrived, reads as nothing at six, and reads
        // as nothing at a time before it arrived.
        assertEquals(Controls.FORWARD, Controls.read(driver, now + 5, binding));
        assertEquals(0, Controls.read(driver, now + 6, binding));
        assertEquals(0, Controls.read(driver, now - 1, binding));
        // A binding to the same plot but with another UUID reads nothing.
        assertEquals(0, Controls.read(driver, now, new Controls.Binding(binding.plot(), UUID.randomUUID())));
    }

    @Test
    void aWheelNearAStepLeansOnItsRampAndSlowsBeforeIt() {
        for (int x = -5; x <= 8; x++) {
            // Stone at y 64 from z -6 northward makes a one-block step whose face is at z -5,
            // north of a four-row cart built without a hitch.
            for (int z = -30; z <= -6; z++) game.level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
        }
        ServerSubLevel cart = new CartRig(game, 4, true, false).cart;
        Vec3 axle = new Vec3(1, 0, 0);
        WheelGround flat = WheelGround.find(cart, new Vec3(1.5, 64.63, 0), axle, 0.53);
        // Worked gap: wheel centre 64.63, minus radius 0.53, minus ground top 64, gives 0.1.
        assertEquals(0.1, flat.gap(), 1e-9);
        assertEquals(WheelGround.UP, flat.normal());
        WheelGround ramp = WheelGround.find(cart, new Vec3(1.5, 64.53, -4.2), axle, 0.53);
        // Near the step the wheel meets a ramp whose normal leans south, back toward it, and the
        // wheel sits below the ramp, so the gap is negative.
        assertTrue(ramp.normal().z > 0.3 && ramp.gap() < 0.0, "ramp " + ramp);

        double pace = WheelGround.approachPace(cart, new Vec3(1.5, 64.53, -2.0), axle, 0.53, new Vec3(0, 0, -1), 10, 20);
        assertTrue(pace >= WheelGround.STEP_PACE && pace < 10, "pace " + pace);
        // Heading north toward the step, pace is held at STEP_PACE or more but below 10; heading
        // south, away from it, there is no limit.
        assertEquals(Double.POSITIVE_INFINITY, WheelGround.approachPace(cart, new Vec3(1.5, 64.53, -2.0), axle, 0.53, new Vec3(0, 0, 1), 10, 20));
    }

    @Test
    void anUprightPoseKeepsOnlyTheYawThatTurnsTheFacingToTheHeading() {
        Pose3d tipped = new Pose3d();
        // A quarter roll about z tips the cart onto its side, which the upright pose must discard.
        tipped.orientation().set(new Quaterniond().rotationZ(Math.PI / 2));
        tipped.rotationPoint().set(10, 65.3, 10);
        Pose3d upright = CartRighting.uprightPose(tipped, Direction.NORTH, new Vec3(1, 0, 0), 64.07, 64.4);
        // With facing north and heading east, local -z must map to +x while up stays up.
        assertEquals(0.0, upright.transformNormal(new Vec3(0, 0, -1)).distanceTo(new Vec3(1, 0, 0)), 1e-9);
        assertEquals(0.0, upright.transformNormal(new Vec3(0, 1, 0)).distanceTo(new Vec3(0, 1, 0)), 1e-9);
        assertEquals(64.07 + 0.9, upright.position().y, 1e-9);
    }

    @Test
    void theHitchWithADriverRulesThenOneWithATeamThenTheLowestAndNeverAnotherPlotsTeam() {
        List<BlockPos> blocks = new java.util.ArrayList<>();
        // A row of five planks, with a hitch north of each end at x 0 and x 4.
        for (int x = 0; x <= 4; x++) blocks.add(new BlockPos(x, 65, 0));
        blocks.forEach(pos -> game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3));
        for (int x : new int[] {0, 4}) {
            game.level.setBlock(new BlockPos(x, 65, -1), HarnessMod.HITCH.get().defaultBlockState(), 3);
            blocks.add(new BlockPos(x, 65, -1));
        }
        ServerSubLevel cart = ((ServerSubLevelContainer) SubLevelContainer.getContainer(game.level)).assemble(blocks);
        cart.logicalPose().position().y -= 0.5;
        List<HitchEntity> hitches = cart.getPlot().getBlockEntityActors().stream().map(HitchEntity.class::cast).toList();
        // With no driver and no team on either hitch, the one with the smaller packed position
        // rules.
        HitchEntity low = hitches.get(0).getBlockPos().asLong() < hitches.get(1).getBlockPos().asLong() ? hitches.get(0) : hitches.get(1);
        HitchEntity high = low == hitches.get(0) ? hitches.get(1) : hitches.get(0);
        assertSame(low, HitchEntity.controllingHitch(cart));

        // A team saved under another plot never rules, though a team would beat an empty hitch.
        CompoundTag foreign = new CompoundTag();
        // A random Plot UUID can never match this cart's plot.
        foreign.putUUID("Plot", UUID.randomUUID());
        ListTag team = new ListTag();
        CompoundTag member = new CompoundTag();
        member.putUUID("Animal", UUID.randomUUID());
        team.add(member);
        foreign.put("Team", team);
        high.loadWithComponents(foreign, game.level.registryAccess());
        assertEquals(1, high.teamSize());
        assertSame(low, HitchEntity.controllingHitch(cart));
        // An empty tag clears the foreign team before the real test.
        high.loadWithComponents(new CompoundTag(), game.level.registryAccess());

        ServerPlayer player = game.player(2.5, 65.5, 0.5);
        Vec3 front = cart.logicalPose().transformPosition(Vec3.atCenterOf(high.getBlockPos()));
        // The horse is spawned three blocks north of the high hitch's world position and led to
        // it.
        CartRig.leadTo(player, game.spawn(EntityType.HORSE, front.x, 64, front.z - 3));
        high.attachFromLeash(game.level, player);
        // A team beats an empty hitch; with teams on both, the lowest rules again, and a driver
        // beats them all.
        assertSame(high, HitchEntity.controllingHitch(cart));

        Vec3 lowFront = cart.logicalPose().transformPosition(Vec3.atCenterOf(low.getBlockPos()));
        CartRig.leadTo(player, game.spawn(EntityType.HORSE, lowFront.x, 64, lowFront.z - 3));
        low.attachFromLeash(game.level, player);
        assertSame(low, HitchEntity.controllingHitch(cart));
        high.takeControl(game.level, player);
        assertEquals("You take the reins. Steer with the movement keys.", TestGame.lastMessage(player));
        assertSame(high, HitchEntity.controllingHitch(cart));
    }
}
