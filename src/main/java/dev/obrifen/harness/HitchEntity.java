/*
 * Harnesses leashed mobs to a block on a physics sub-level cart and turns the driver's keys into a
 * walking velocity for every animal and a drive command for the cart body. tick validates members,
 * reads controls, works out trace tension, load and steering, then either makes the rows follow a
 * recorded path of the lead row or places each animal in a lane relative to the hitch anchor. The
 * results are stored as an AnimalMotion per member and a DriveCommand. The entity tick hook
 * controlAnimal reads that motion back through the link position saved in the animal, and
 * applyCartPhysics consumes the drive command and any pending righting request on the physics
 * step. Links are kept on both sides, a UUID list here and a link compound in each animal's
 * persistent data, and owns checks that both agree.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3d;

/**
 * Harness point on a sub-level cart; its state is read by its own tick and by the static event
 * handlers, which reach the hitch through the link position stored in each animal.
 */
final class HitchEntity extends BlockEntity implements BlockEntitySubLevelActor {
    /**
     * Largest attach radius around the anchor; also the lower bound of the break distance in tick
     * and the outer radius for animals counted in recoveryHeading.
     */
    private static final double ATTACH_DISTANCE = 6.0;
    private static final double TICKS_PER_SECOND = 20.0;
    static final double DRAW_HEIGHT = 0.5;
    /**
     * Base trace length from the anchor; each animal adds its fit's reachExtension, and both
     * tension ramps measure distances relative to it.
     */
    static final double REACH = 2.0;
    /**
     * Slack added to an animal's reach, together with a further 0.18, before limitDrawbarTravel
     * starts pulling it back.
     */
    static final double DRAWBAR_PLAY = 0.055;
    /**
     * Largest steering angle in radians; steering stays within ±TURNING, so steering / TURNING
     * handed to the track stays within [-1, 1].
     */
    private static final double TURNING = 0.3;
    /**
     * Persistent-data flag set while an animal is linked, so controlAnimal knows its horse goals
     * were switched off and must be switched back on once the link fails.
     */
    static final String CONTROLLED = HarnessMod.LINK + ":controlled";
    /**
     * Factor on the cruise speed while a turn key is held; a cruise of 8 blocks per second drops
     * to 5.2.
     */
    private static final double TURN_PACE_SHARE = 0.65;
    /**
     * Gain in blocks per second per second; divided by TICKS_PER_SECOND it adds 0.0425 per tick,
     * so going from rest to 8.5 blocks per second takes 200 ticks.
     */
    private static final double FORWARD_PACE_GAIN = 0.85;
    /**
     * Reverse speed in blocks per second before scaling by loadPace; unlike forwardPace it is
     * applied at once, without ramping up.
     */
    private static final double REVERSE_SPEED = 1.15;
    private static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * One team slot. Only the UUID is persisted; renderId and motion are rebuilt while the server
     * runs.
     */
    private static final class Member {
        final UUID id;
        /**
         * Entity network id sent to clients so they can find the animal; -1 while it is not loaded
         * on the server.
         */
        int renderId = -1;
        /**
         * Written by tick and read by controlAnimal; null when there is nothing to apply.
         */
        AnimalMotion motion;

        Member(UUID id) {
            this.id = id;
        }
    }

    /**
     * velocity is horizontal blocks per tick, heading a horizontal direction where a zero vector
     * means keep the current facing, and tick the game time it was computed on so stale motion is
     * ignored.
     */
    private record AnimalMotion(Vec3 velocity, Vec3 heading, long tick) { }

    /**
     * Computes fit and stride once, so every step of a tick works with the same values.
     */
    private record DraftAnimal(Mob animal, Member member, DraftAnimals.Fit fit, double stride) {
        DraftAnimal(Mob animal, Member member) {
            this(animal, member, DraftAnimals.fit(animal), HitchEntity.travelStride(animal));
        }
    }

    // Steady walking speed of the animal on its current surface, in blocks per tick,
    // derived from the surface friction, the speed factor and the movement speed attribute.
    private static double travelStride(Mob animal) {
        // The stride is the steady value of a velocity that keeps the share retained each tick and
        // gains acceleration / friction³, i.e. acceleration / (friction³ · (1 − retained)).
        var world = animal.level();
        BlockPos below = animal.getBlockPosBelowThatAffectsMyMovement();
        BlockState surface = world.getBlockState(below);
        double friction = surface.getFriction(world, below, animal);
        // The block at the animal's feet gives the speed factor; only when it is neutral (1.0) is
        // the factor of the surface below used instead.
        double speedFactor = world.getBlockState(animal.blockPosition()).getBlock().getSpeedFactor();
        if (speedFactor == 1.0) speedFactor = surface.getBlock().getSpeedFactor();
        // Share of the velocity kept from one tick to the next.
        double retained = 0.91 * friction * speedFactor;
        // The fallback denominator equals 0.6³ · (1 − 0.91 · 0.6) = 0.216 · 0.454; it replaces a
        // zero friction or a retained share of 1 or more, which would divide by zero or give a
        // negative stride.
        double acceleration = animal.getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.98 * 0.21600002;
        // Without a usable friction, fall back to the value for ordinary ground (friction 0.6).
        if (friction <= 0.0 || retained >= 1.0) return acceleration / 0.09806399999999998;
        // Example: friction 0.6, speed factor 1 and a movement speed of 0.25 give retained 0.546,
        // acceleration about 0.0529 and a stride of about 0.54 blocks per tick.
        return acceleration / (friction * friction * friction * (1.0 - retained));
    }

    /**
     * Produced by tick and consumed by applyCartPhysics: turn within [-1, 1], force a sum of
     * DraftAnimals.force values, speed in blocks per second and negative when reversing.
     */
    private record DriveCommand(boolean moving, boolean brake, double turn, double force, double speed) {
        /**
         * Not moving, braking, no force: each tick starts from this, and releaseDriver restores
         * it.
         */
        static final DriveCommand PARKED = new DriveCommand(false, true, 0, 0, 0);
    }

    /**
     * Identifies this hitch in link data and control bindings; random for a new hitch and replaced
     * by the saved value on load.
     */
    private UUID hitchId = UUID.randomUUID();
    /**
     * The list order is the formation: slots 2n and 2n+1 form row n, and row rows − 1 is the lead
     * row that the track follows.
     */
    private final List<Member> team = new ArrayList<>();
    /**
     * Set when the team needs reordering that could not run, because a member was unloaded or
     * after a detach; tick reorders once every member is loaded.
     */
    private boolean formationPending;
    /**
     * Sub-level the team was attached on; tick drops the whole team once the hitch is on another
     * one, and owns requires each animal's link to name it.
     */
    private UUID plotId;
    /**
     * Player bound to drive; null means no one drives, which makes the cart hold.
     */
    private UUID driver;
    /**
     * Set only for a driver who took control holding a lead; it reaches clients through the update
     * tag and is not saved to disk.
     */
    private UUID reinsDriver;
    /** Game time of the last tick the driver was able to drive the cart. */
    private long driverLastOnCart;
    /** Set while the driver holds the reins and has not yet boarded the cart. */
    private boolean awaitingBoarding;
    /** Whether the overload message was already sent for the current overload. */
    private boolean overloadReported;
    /** Smoothed steering angle, moving toward the requested turn. */
    private double steering;
    /** Forward speed, built up gradually toward the cruise speed. */
    private double forwardPace;
    /** Path of the lead row that the following rows and the cart follow. */
    private TeamTrack track;
    /** Set when a player requests righting; consumed on the next physics tick. */
    private UUID rightingPlayer;
    /** Latest drive command, applied on the physics tick. */
    private DriveCommand drive = DriveCommand.PARKED;

    HitchEntity(BlockPos pos, BlockState state) {
        super(HarnessMod.HITCH_ENTITY.get(), pos, state);
    }

    int teamSize() {
        return this.team.size();
    }

    int renderId(int slot) {
        return this.team.get(slot).renderId;
    }

    boolean isLinkedTo(int slot, UUID animal) {
        return this.team.get(slot).id.equals(animal);
    }

    UUID reinsDriver() {
        return this.reinsDriver;
    }

    /**
     * Lower is better: the result is the minimum of the scores for the hitch block centre and for
     * each loaded, living animal, aimed at 62% of its height.
     */
    double reinsAimScore(ServerLevel world, SubLevel plot, Player player, Vec3 eye, Vec3 look) {
        // Aiming at the hitch block or at any living team member counts; the best score wins.
        Vec3 mount = plot.logicalPose().transformPosition(Vec3.atCenterOf(this.worldPosition));
        double score = Controls.aimScore(world, plot, player, eye, look, mount);
        for (Member member : this.team) {
            if (!(world.getEntity(member.id) instanceof Mob animal) || !animal.isAlive()) continue;
            Vec3 target = animal.position().add(0, animal.getBbHeight() * 0.62, 0);
            score = Math.min(score, Controls.aimScore(world, plot, player, eye, look, target));
        }
        return score;
    }

    /**
     * Mobs within 10 blocks of the player's box, leashed to that player, harnessable by them, and
     * neither carrying nor riding anything.
     */
    static List<Mob> leashedAnimals(Level world, Player player) {
        return world.getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(10),
                animal -> animal.getLeashHolder() == player
                        && DraftAnimals.canHarness(animal, player)
                        && !animal.isVehicle()
                        && !animal.isPassenger()
        );
    }

    /**
     * Returns false only when the player has no leashed animal free of another hitch; every other
     * outcome, refusals included, shows a message and returns true.
     */
    boolean attachFromLeash(ServerLevel world, Player player) {
        var candidates = leashedAnimals(world, player).stream()
                .filter(candidate -> !hasLink(world, candidate)).toList();
        if (candidates.isEmpty()) return false;
        if (!(Sable.HELPER.getContaining(this) instanceof ServerSubLevel plot)) {
            message(player, "assemble_first");
            return true;
        }
        // The size check comes before the distance filter, so a full team refuses even when no
        // animal would qualify.
        int limit = HarnessConfig.MAX_TEAM_SIZE.get();
        if (this.team.size() >= limit) {
            player.displayClientMessage(
                    Component.translatable("message.aeronautics_harness.team_full", limit),
                    true
            );
            return true;
        }
        // The chosen animal must be within ATTACH_DISTANCE of the world anchor and at least 0.75
        // blocks ahead of it along the hitch's facing; the nearest such one wins.
        Vec3 anchor = worldAnchor(plot);
        Vec3 forward = worldForward(plot);
        // Only the nearest animal that is close to the hitch point and in front of it.
        var animal = candidates.stream()
                .filter(candidate -> candidate.distanceToSqr(anchor) <= ATTACH_DISTANCE * ATTACH_DISTANCE
                        && candidate.position().subtract(anchor).dot(forward) >= 0.75)
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(anchor)))
                .orElse(null);
        if (animal == null) {
            message(player, "bring_forward");
            return true;
        }
        // Insert the new member ordered by its sideways position
        Vec3 side = sideOf(forward);
        // Walks the team until the first teammate further along side than the new animal, or the
        // first unloaded one. Example: teammates at 1.0 and 3.0 and a new animal at 2.0 give slot
        // 1.
        double lateral = animal.position().dot(side);
        int slot = 0;
        while (slot < this.team.size()
                && world.getEntity(this.team.get(slot).id) instanceof Mob teammate
                && teammate.position().dot(side) <= lateral) {
            slot++;
        }
        var member = new Member(animal.getUUID());
        member.renderId = animal.getId();
        this.team.add(slot, member);
        // Any change of membership drops the recorded path, so it is seeded again from the current
        // rows.
        this.track = null;
        // From three animals on, the whole team is re-sorted into rows, replacing the sideways
        // insert.
        if (this.team.size() > 2) orderFormation(world, anchor, forward);
        this.plotId = plot.getUniqueId();
        var link = new CompoundTag();
        link.putUUID(HarnessMod.HITCH_ID, this.hitchId);
        link.putUUID(HarnessMod.PLOT, this.plotId);
        link.putLong(HarnessMod.POSITION, this.worldPosition.asLong());
        link.putString(HarnessMod.DIMENSION, world.dimension().location().toString());
        // Hitch id and plot let owns identify this hitch; position and dimension let hasLink and
        // linkedHitch find it.
        animal.getPersistentData().put(HarnessMod.LINK, link);
        // With the second argument false no lead item drops here; detach pops one later at the
        // drop position.
        animal.dropLeash(true, false);
        setChanged();
        syncTeam(world);
        player.displayClientMessage(
                Component.translatable(
                        "message.aeronautics_harness.team_size",
                        this.team.size(),
                        limit
                ),
                true
        );
        return true;
    }

    /**
     * Checks stop at the first failure: cart on a sub-level, player not already bound to this
     * hitch (then nothing happens), cart upright, team not empty, and the player near the mount
     * with a lead in hand or standing on the cart.
     */
    void takeControl(ServerLevel world, ServerPlayer player) {
        if (!(Sable.HELPER.getContaining(this) instanceof ServerSubLevel plot)) {
            message(player, "assemble_first");
            return;
        }
        var binding = new Controls.Binding(plot.getUniqueId(), this.hitchId);
        if (binding.equals(Controls.serverBinding(player))) return;
        // The up vector's vertical part must stay at least 0.65, a tilt under about 49.5 degrees.
        if (plot.logicalPose().transformNormal(UP).y < 0.65) {
            message(player, "cart_tipped");
            return;
        }
        if (this.team.isEmpty()) {
            message(player, "empty_team");
            return;
        }
        // Driving needs either a lead in hand or a place on the cart
        InteractionHand leadHand = Controls.leadHand(player);
        boolean holdingLead = leadHand != null;
        boolean aboard = Controls.isOnCart(player, plot.getUniqueId());
        boolean drivingPosition = holdingLead || aboard;
        if (!Controls.nearMount(player, this.worldPosition) || !drivingPosition) {
            message(player, "board_cart");
            return;
        }
        // Only one driver per cart: an active driver on any hitch of this cart blocks the claim,
        // an inactive one is released.
        for (BlockEntitySubLevelActor actor : plot.getPlot().getBlockEntityActors()) {
            if (!(actor instanceof HitchEntity hitch) || hitch.driver == null) continue;
            // An active driver is online, alive, not a spectator, within the controls and either
            // able to drive, holding from the ground, or able to drive within the last 10 ticks,
            // close to the test controls uses to keep one.
            if (world.getPlayerByUUID(hitch.driver) instanceof ServerPlayer current &&
                current.isAlive() &&
                !current.isSpectator() &&
                Controls.withinControls(current) && (
                    canDrive(current, new Controls.Binding(plot.getUniqueId(), hitch.hitchId)) ||
                    Controls.canHoldFromGround(current) ||
                    world.getGameTime() - hitch.driverLastOnCart <= 10L
            )) {
                message(player, "driver_busy");
                return;
            }
            hitch.releaseDriver(world);
        }
        // driverLastOnCart starts now so the 10-tick grace in controls covers the first ticks
        // before boarding.
        this.driver = player.getUUID();
        this.driverLastOnCart = world.getGameTime();
        // A driver who is not aboard gets drive_started later from controls, on the first tick
        // canDrive holds.
        this.awaitingBoarding = !aboard;
        this.steering = 0;
        Controls.startDriving(player, binding, this.worldPosition, leadHand);
        // Only a lead-holding driver becomes reinsDriver, and clients learn of it through
        // syncTeam.
        if (holdingLead) {
            this.reinsDriver = this.driver;
            syncTeam(world);
        }
        message(player, aboard ? "drive_started" : "reins_in_hand");
    }

    // Asks the controlling hitch to set a tipped cart upright on the next physics tick.
    boolean requestRighting(ServerLevel world, ServerPlayer player) {
        // Returns false when the hitch is off a sub-level or the cart is upright; otherwise true,
        // whether or not the request was accepted.
        if (!(Sable.HELPER.getContaining(this) instanceof ServerSubLevel plot)) return false;
        if (plot.logicalPose().transformNormal(UP).y >= 0.65) return false;
        // The request goes to the hitch controllingHitch picks for the cart, which may not be this
        // one, and needs wheels; that hitch's driver is released first.
        var hitch = HitchEntity.controllingHitch(plot);
        if (hitch != null && CartAxleEntity.hasWheels(plot)) {
            hitch.releaseDriver(world);
            // Only stored here; applyCartPhysics consumes it on its next run and checks the tilt
            // again.
            hitch.rightingPlayer = player.getUUID();
        } else {
            message(player, "cart_righting_blocked");
        }
        return true;
    }

    /**
     * Unbinds the player only if their binding still names this plot and hitch, so a driver now
     * bound elsewhere keeps that control; the hitch's own state is cleared in every case.
     */
    private void releaseDriver(ServerLevel world) {
        if (this.driver != null
                && world.getPlayerByUUID(this.driver) instanceof ServerPlayer player
                && new Controls.Binding(this.plotId, this.hitchId)
                        .equals(Controls.serverBinding(player))) {
            Controls.stopDriving(player);
            message(player, "drive_released");
        }
        this.driver = null;
        this.awaitingBoarding = false;
        // Clients are updated only when the reins driver actually changes.
        if (this.reinsDriver != null) {
            this.reinsDriver = null;
            syncTeam(world);
        }
        // Resets overload reporting, forward pace and the drive command so the next driver starts
        // from rest.
        this.overloadReported = false;
        this.forwardPace = 0;
        this.drive = DriveCommand.PARKED;
    }

    /**
     * Detaches from the last slot to the first; each pass removes one member until the team is
     * empty.
     */
    void detach(ServerLevel world) {
        while (!this.team.isEmpty()) detach(world, this.team.getLast());
    }

    private void detach(ServerLevel world, Member member) {
        // A member already removed is ignored, so a second detach pops no extra lead.
        if (!this.team.remove(member)) return;
        this.track = null;
        final BlockPos dropPos;
        // The link is cleared only on a loaded animal this hitch still owns; otherwise the lead
        // drops at the hitch block projected out of the sub-level.
        if (
                world.getEntity(member.id) instanceof Mob animal &&
                owns(animal)
        ) {
            dropPos = animal.blockPosition();
            animal.getPersistentData().remove(HarnessMod.LINK);
            animal.getNavigation().stop();
            stopWalking(animal);
        } else {
            Vec3 drop = Sable.HELPER.projectOutOfSubLevel(world, Vec3.atCenterOf(this.worldPosition));
            dropPos = BlockPos.containing(drop);
        }
        // The remaining members may now sit in the wrong rows, so they are reordered on a later
        // tick.
        this.formationPending = !this.team.isEmpty();
        // With the last animal gone the driver is released and plotId cleared, after which owns is
        // false for any animal still carrying a link to this hitch.
        if (this.team.isEmpty()) {
            releaseDriver(world);
            this.plotId = null;
        }
        setChanged();
        syncTeam(world);
        Block.popResource(world, dropPos, new ItemStack(Items.LEAD));
    }

    /**
     * Works in stages: validate members from a snapshot, read keys, work out load, tension and
     * pace, then write a drive command and a motion for each loaded animal. drive is reset first
     * so every early return leaves the cart parked.
     */
    void tick(ServerLevel world) {
        this.drive = DriveCommand.PARKED;
        if (this.team.isEmpty()) return;
        // A hitch moved to another sub-level, or off any, loses its whole team.
        if (!(Sable.HELPER.getContaining(this) instanceof ServerSubLevel plot) || !plot.getUniqueId().equals(this.plotId)) {
            detach(world);
            return;
        }
        Vec3 anchor = worldAnchor(plot);
        // max(6, 5.5) is 6, plus 1 for three or more animals; each animal then adds its reach
        // extension, one block more for non-equines in larger teams, and its formation depth in
        // teams of five or more.
        double breakDistance = Math.max(ATTACH_DISTANCE, REACH + 3.5)
                + (this.team.size() > 2 ? 1 : 0);
        var loaded = new ArrayList<DraftAnimal>(this.team.size());
        // detach changes team, so the loop runs over this copy; spans of unloaded animals keep the
        // 1.1 used for equines.
        var snapshot = List.copyOf(this.team);
        var snapshotSpans = new double[snapshot.size()];
        Arrays.fill(snapshotSpans, 1.1);
        for (int slot = 0; slot < snapshot.size(); slot++) {
            if (world.getEntity(snapshot.get(slot).id) instanceof Mob animal) {
                var fit = DraftAnimals.fit(animal);
                snapshotSpans[slot] = fit.equine() ? 1.1 : fit.length();
            }
        }
        boolean renderChanged = false;
        for (int slot = 0; slot < snapshot.size(); slot++) {
            var member = snapshot.get(slot);
            // An unloaded member stays in the team without render id or motion, and leaves the
            // team incomplete below.
            if (!(world.getEntity(member.id) instanceof Mob animal)) {
                renderChanged |= member.renderId != -1;
                member.renderId = -1;
                member.motion = null;
                continue;
            }
            var draft = new DraftAnimal(animal, member);
            double allowedDistance = breakDistance + draft.fit().reachExtension();
            if (this.team.size() > 2 && !draft.fit().equine()) allowedDistance += 1.0;
            if (snapshot.size() > 4)
                allowedDistance += TeamFormation.depth(snapshotSpans, slot);
            // Any of these ends this animal's link only: no longer eligible, carrying or riding
            // something, link naming another hitch or plot, or beyond allowedDistance. A member of
            // a two-animal team with zero reach extension breaks at 6 blocks.
            if (
                    !DraftAnimals.eligible(animal) ||
                            animal.isVehicle() ||
                            animal.isPassenger() ||
                            !owns(animal) ||
                            animal.position().distanceToSqr(anchor) > allowedDistance * allowedDistance
            ) {
                detach(world, member);
                continue;
            }
            loaded.add(draft);
            renderChanged |= member.renderId != animal.getId();
            member.renderId = animal.getId();
        }
        // One update covers all render id changes; detach already syncs on its own.
        if (renderChanged) syncTeam(world);
        if (this.team.isEmpty()) return;
        // controls returns 0 for no driver or after releasing one, so no keys also means no
        // travel.
        int keys = controls(world);
        // While any member is unloaded, wantsTravel is false and hold is true, so a partly loaded
        // team neither pulls nor lets the cart roll.
        boolean complete = loaded.size() == this.team.size();
        boolean forwards = (keys & Controls.FORWARD) != 0;
        boolean backwards = (keys & Controls.REVERSE) != 0;
        // Forward and reverse held together count as braking.
        boolean braking = (keys & Controls.BRAKE) != 0 || (forwards && backwards);
        boolean wantsTravel = complete && !braking && (forwards || backwards);
        Vec3 forward = worldForward(plot);
        // worldForward normalises a horizontal projection that is near zero when the facing points
        // almost straight up or down; then the pace resets and no animal gets motion.
        if (forward.lengthSqr() < 0.5) {
            this.forwardPace = 0;
            for (var draft : loaded) draft.member().motion = null;
            return;
        }
        // A pending reorder waits for all members to be loaded, because orderFormation reads every
        // position.
        if (this.formationPending && complete) {
            orderFormation(world, anchor, forward);
            setChanged();
            syncTeam(world);
        }
        // Arrays indexed by team slot; unloaded slots keep width 1.4 and span 1.1 so the lanes and
        // depths of the others still line up.
        var widths = new double[this.team.size()];
        var spans = new double[this.team.size()];
        var loadedByTeamIndex = new DraftAnimal[this.team.size()];
        Arrays.fill(widths, 1.4);
        Arrays.fill(spans, 1.1);
        // The team walks at the pace of its slowest member.
        double teamStride = Double.POSITIVE_INFINITY;
        // teamForce sums every loaded animal for the load check; capacity counts only animals on
        // the ground and out of water and is the force handed to the cart.
        double teamForce = 0;
        double capacity = 0;
        // How far ahead of the anchor the nearest non-leading animal reaches
        double closest = Double.POSITIVE_INFINITY;
        for (var draft : loaded) {
            var animal = draft.animal();
            int slot = this.team.indexOf(draft.member());
            loadedByTeamIndex[slot] = draft;
            widths[slot] = animal.getBbWidth();
            spans[slot] = draft.fit().equine() ? 1.1 : draft.fit().length();
            teamStride = Math.min(teamStride, draft.stride());
            double force = DraftAnimals.force(animal, draft.fit());
            teamForce += force;
            // closest stays infinite when all loaded animals are in leading slots, which clamps
            // tension to 1.
            if (!TeamFormation.leader(slot))
                closest = Math.min(closest, animal.position().subtract(anchor).dot(forward)
                    - draft.fit().reachExtension());
            if (animal.onGround() && !animal.isInWater()) capacity += force;
        }
        var mass = plot.getMassTracker();
        // An invalid mass gives loadPace 0, which stops forward cruise but is not counted as
        // overload.
        double loadPace = mass.isInvalid() ? 0 : DraftAnimals.loadPace(teamForce, mass.getInverseMass());
        boolean overloaded = wantsTravel && !mass.isInvalid() && loadPace == 0;
        // wantsTravel needs keys and keys need a driver, so driver is set whenever overloaded is
        // true. The message goes out once per overload; overloadReported falls back to false as
        // soon as it ends.
        if (overloaded && !this.overloadReported
                && world.getPlayerByUUID(this.driver) instanceof ServerPlayer announced) {
            message(announced, "cart_overloaded");
        }
        this.overloadReported = overloaded;
        boolean moving = wantsTravel && loadPace > 0;
        // turn is -1, 0 or 1; both turn keys together cancel out.
        int turn = ((keys & Controls.RIGHT) != 0 ? 1 : 0) - ((keys & Controls.LEFT) != 0 ? 1 : 0);
        double requested = moving ? turn * TURNING : 0.0;
        // Steering moves at most 0.037 radians per tick toward ±0.3, reaching full lock in 9
        // ticks, and drifts back to 0 at that rate when not moving.
        this.steering += Math.clamp(requested - this.steering, -0.037, 0.037);
        double headingAngle = moving ? this.steering : 0.0;
        // Rotates forward toward sideOf(forward); at an angle of 0.3 the direction is about 0.955
        // forward plus 0.296 sideways.
        Vec3 direction = forward.scale(Math.cos(headingAngle))
                .add(sideOf(forward).scale(Math.sin(headingAngle)));
        // How taut the traces are, from slack (0) to fully pulled (1)
        double tension = Math.clamp((closest - REACH + 0.65) / 0.5, 0.0, 1.0);
        // Tension above is 0 when the closest trailing animal is 1.35 blocks ahead of the anchor
        // and 1 at 1.85, e.g. 0.5 at 1.6. With no loaded animal the infinite stride becomes 0, so
        // cruise is 0.
        if (loaded.isEmpty()) teamStride = 0;

        Vec3 anchorStep = anchorStep(plot, anchor);
        // cruise is in blocks per second: stride 0.5 and loadPace 1 give 10, or 6.5 while turning.
        double cruise = teamStride * TICKS_PER_SECOND * loadPace * (turn == 0 ? 1.0 : TURN_PACE_SHARE);
        if (moving && forwards) {
            // From standstill the pace starts at the anchor's current forward speed, so a cart
            // already rolling is not pulled back to zero, then rises by 0.0425 per tick up to
            // cruise.
            double from = this.forwardPace > 0 ? this.forwardPace
                    : Math.max(0, anchorStep.dot(forward) * TICKS_PER_SECOND);
            this.forwardPace = Math.min(cruise, from + FORWARD_PACE_GAIN / TICKS_PER_SECOND);
        } else {
            this.forwardPace = 0;
        }
        // Reverse speed is negative and ignores tension; forward speed is scaled by how taut the
        // traces are.
        double speed = backwards ? -REVERSE_SPEED * loadPace : this.forwardPace * tension;
        // The cart is held when braking, without a driver, or while any member is unloaded.
        boolean hold = braking || this.driver == null || !complete;
        // Teams of more than one row follow a recorded path of the lead row, except when reversing.
        int rows = (loadedByTeamIndex.length + 1) / 2;
        // Reversing drops the recorded path; it is seeded again from the rows when travel stops or
        // goes forward.
        if (moving && backwards) this.track = null;
        // rows is 1 for one or two animals, 2 for three or four, 3 for five; only complete
        // multi-row teams that are not reversing use the track.
        if (rows > 1 && complete && (!moving || !backwards)) {
            double teamDepth = TeamFormation.depth(spans, (rows - 1) * 2);
            var leadCenter = rowCenter(loadedByTeamIndex, rows - 1);
            // seedTrack returns null for bunched rows, leaving track null so this tick falls
            // through to the lane-based motion below.
            if (this.track == null) {
                this.track = seedTrack(anchor, forward, loadedByTeamIndex, spans, rows);
            }
            if (this.track != null) {
                // advance gets the lead row's centre and the steering scaled to [-1, 1]; its
                // result is added to the along correction and scaled by 20 like a per-tick
                // distance.
                double pathStep = moving ? this.track.advance(leadCenter, this.steering / TURNING,
                        teamDepth + 2.0) : 0;
                var hitchPath = this.track.follow(teamDepth + 2.0);
                double followerTurn = moving ? cartSteering(anchor, forward, hitchPath) : 0;
                // In the tracked case tension is measured from the rear row's centre, with the
                // same 1.35 to 1.85 ramp.
                double rearReach = rowCenter(loadedByTeamIndex, 0).subtract(anchor).dot(forward);
                double trackTension = Math.clamp((rearReach - REACH + 0.65) / 0.5, 0.0, 1.0);
                // gap splits into along, how far the cart's sample lies ahead of the anchor on the
                // path heading, and across, its sideways offset.
                Vec3 gap = hitchPath.position().subtract(anchor);
                double along = gap.dot(hitchPath.heading());
                // The cart follows the path at the pace of the lead, capped by the forward pace
                double cartPace = Math.clamp((pathStep + along * 0.16) * TICKS_PER_SECOND, 0.0, this.forwardPace) * trackTension;
                // cartPace is in blocks per second: pathStep 0.2 and along 0.5 give (0.2 + 0.08) ·
                // 20 = 5.6 before the cap at forwardPace and the tension factor. Below 0.03 the
                // cart brakes rather than creeping.
                this.drive = new DriveCommand(
                        moving, hold || cartPace < 0.03, followerTurn, capacity * trackTension, cartPace
                );
                // Animal pace per tick is at least 0.045 so the team keeps walking at a low
                // forward pace, but never above the slowest stride.
                double pace = Math.min(teamStride, Math.max(this.forwardPace / TICKS_PER_SECOND, 0.045));
                // Slow the team down when the cart falls behind or off the path
                double across = Math.abs(gap.dot(sideOf(hitchPath.heading()))) - 0.65;
                // Each block of lag beyond 0.35 ahead, or of sideways offset beyond 0.65, takes
                // 0.18 off the pace; along 1.35 gives a cut of 0.18.
                pace = Math.max(0.0, pace - Math.max(0.0, Math.max(along - 0.35, across)) * 0.18);
                // Rows take their motion from the track, so the lane logic below is skipped.
                updateTrackedRows(world, loadedByTeamIndex, spans, widths, rows, teamDepth, teamStride, pace, moving);
                return;
            }
        }
        // Without a usable track, multi-row teams walk straight ahead and the cart gets no turn;
        // single rows and reversing use the key turn, divided by 1.5 for three rows.
        if (rows > 1 && !backwards) direction = forward;
        double cartTurn = rows > 1 && !backwards ? 0.0 : turn / Math.max(1.0, rows * 0.5);
        this.drive = new DriveCommand(
                moving, hold, cartTurn, capacity * (backwards ? 1.0 : tension), speed
        );

        // Pull the animals back slightly while the traces are taut and the anchor is not yet moving
        double recoil = tension * 0.035 * (1 - Math.clamp(anchorStep.dot(forward) * 9, 0, 1));
        Vec3 side = sideOf(forward);
        for (var draft : loaded) {
            var animal = draft.animal();
            int slot = this.team.indexOf(draft.member());
            // Each slot's place is fixed from spans and widths, set out along direction so
            // steering swings forward rows sideways.
            double depth = TeamFormation.depth(spans, slot);
            double reach = REACH + draft.fit().reachExtension();
            Vec3 lane = anchor.add(side.scale(TeamFormation.lane(widths, slot))).add(direction.scale(depth));
            // Horizontal offset from the animal's place in the formation
            Vec3 separation = animal.position().subtract(lane).multiply(1.0, 0.0, 1.0);
            double longitudinal = separation.dot(forward);
            double lateral = separation.dot(side);
            // An animal in a forward row that is still behind its place walks up to it first
            boolean formingLead = depth > 0 && longitudinal < reach - 0.65;
            // Sideways correction is 0.36 of the lateral error, at most 0.24, and is skipped while
            // a forward-row animal is still walking up to its place.
            double sideCorrection = formingLead ? 0 : Math.clamp(-lateral * 0.36, -0.24, 0.24);
            // The correction is mirrored for reverse because the backing motion below is −heading,
            // which restores its sideways sign.
            Vec3 heading = direction.add(side.scale(backwards ? -sideCorrection : sideCorrection)).normalize();
            // An animal may walk up to 10% faster than the slowest so stragglers can close up.
            double gait = Math.min(draft.stride(), teamStride * 1.1);
            // Recoil, computed above, is tension · 0.035 fading to 0 once the anchor moves 1/9
            // block per tick forward; at full tension and a still cart, gait 0.5 gives 0.5 along
            // heading minus 0.035 along forward.
            Vec3 wanted = moving
                    ? heading.scale(gait).subtract(forward.scale(Math.min(gait, recoil)))
                    : Vec3.ZERO;
            if (moving && backwards) {
                // Back up only while there is room and the anchor is not moving forward
                double space = longitudinal - reach + 0.5;
                // Backing runs only while the anchor moves forward no more than 0.025 per tick, at
                // up to 0.075 per tick: full speed once longitudinal reaches reach, none at reach
                // − 0.5 or closer.
                wanted = anchorStep.dot(forward) <= 0.025
                        ? heading.scale(-0.075 * Math.clamp(space * 2, 0, 1))
                        : Vec3.ZERO;
            }
            // Standing teams, and forward-row animals still walking up to their place, use this
            // settling motion instead. Advance is 0.13 of the shortfall to reach − 0.08, within
            // [-0.065, 0.13], and 0 for depth 0.
            if (!moving || (formingLead && !backwards)) {
                // Settle into formation
                double advance = depth > 0
                        ? Math.clamp((reach - 0.08 - longitudinal) * 0.13, -0.065, 0.13)
                        : 0;
                // A forming lead walks straight ahead at full gait until it is within 0.65 of its
                // reach.
                if (moving && formingLead) advance = gait;
                if (!moving) {
                    double slack = Math.max(0, longitudinal - (reach - 0.4));
                    // Slack beyond reach − 0.4 is subtracted at 0.35 per block, so a standing
                    // animal follows only while the cart still rolls forward: anchor step 0.1 and
                    // slack 0.2 give closing 0.03.
                    double closing = anchorStep.dot(forward) - slack * 0.35;
                    if (closing > 0) advance = Math.max(advance, Math.min(gait, closing));
                }
                // Standing alignment pulls back 0.14 of the lateral error, at most 0.075 per tick.
                double align = formingLead ? 0 : Math.clamp(-lateral * 0.14, -0.075, 0.075);
                wanted = forward.scale(advance).add(side.scale(align));
            }
            // Smoothing applies only while moving, so stopping takes effect at once.
            if (moving) wanted = smoothVelocity(draft.member(), wanted);
            // The limit is the animal's reach plus 0.235 of play.
            Vec3 velocity = limitDrawbarTravel(
                    wanted, anchorStep, separation, reach + DRAWBAR_PLAY + 0.18
            );
            // Standing equines keep their own facing
            boolean faceTeam = moving || !draft.fit().equine() || wanted.lengthSqr() > 0.04 * 0.04;
            // Stamped with the game time so controlAnimal applies it only on this tick or the
            // next.
            draft.member().motion = new AnimalMotion(velocity, faceTeam ? heading : Vec3.ZERO, world.getGameTime());
        }
    }

    /**
     * Row n is slots 2n and 2n+1; an odd last slot forms a row of one centred on itself. Each slot
     * read must be loaded.
     */
    private static Vec3 rowCenter(DraftAnimal[] bySlot, int row) {
        int first = row * 2;
        var near = bySlot[first].animal();
        if (first + 1 == bySlot.length) return near.position();
        var far = bySlot[first + 1].animal();
        return TeamFormation.center(near.position(), near.getBbWidth(), far.position(), far.getBbWidth());
    }

    /**
     * Rejects a seed when any neighbouring row centres are closer than 68% of their depth gap; a
     * gap of 1.1 needs at least 0.748 blocks between centres.
     */
    private static TeamTrack seedTrack(
            Vec3 anchor, Vec3 forward, DraftAnimal[] bySlot, double[] spans, int rows
    ) {
        var centers = new Vec3[rows];
        centers[0] = rowCenter(bySlot, 0);
        for (int row = 1; row < rows; row++) {
            centers[row] = rowCenter(bySlot, row);
            double separation = centers[row].subtract(centers[row - 1]).horizontalDistance();
            double gap = TeamFormation.depth(spans, row * 2) - TeamFormation.depth(spans, (row - 1) * 2);
            if (separation < gap * 0.68)
                return null;
        }
        return new TeamTrack(anchor, centers, forward);
    }

    /** Steering for the cart toward the path sample, corrected for sideways drift and clamped to [-1, 1]. */
    private static double cartSteering(Vec3 anchor, Vec3 forward, TeamTrack.Sample path) {
        // The path heading is bent toward the sample by a quarter of its sideways offset, capped
        // at 0.45; the angle to the cart's forward times 2.4 saturates at about 0.42 radians.
        Vec3 tangent = path.heading();
        Vec3 side = sideOf(tangent);
        double lateral = path.position().subtract(anchor).dot(side);
        Vec3 direction = tangent.add(side.scale(Math.clamp(lateral * 0.25, -0.45, 0.45)));
        double angle = Math.atan2(direction.dot(sideOf(forward)), direction.dot(forward));
        return Math.clamp(angle * 2.4, -1.0, 1.0);
    }

    /**
     * Needs at least two rows, since it reads the row behind the lead. The lead row aims at
     * leader(), the others at follow with their depth behind the lead row.
     */
    private void updateTrackedRows(
            ServerLevel world, DraftAnimal[] bySlot, double[] spans, double[] widths, int rows,
            double teamDepth, double stride, double pace, boolean moving
    ) {
        int last = rows - 1;
        // gap is the expected depth between the two front rows and spread the measured one;
        // leaderPace loses 0.13 per block that spread exceeds gap by more than 0.35.
        double gap = teamDepth - TeamFormation.depth(spans, (last - 1) * 2);
        double spread = rowCenter(bySlot, last).subtract(rowCenter(bySlot, last - 1))
                .horizontalDistance();
        // The lead row slows down when it gets too far ahead of the row behind it
        double leaderPace = Math.max(0, pace - Math.max(0, spread - gap - 0.35) * 0.13);
        for (int row = 0; row < rows; row++) {
            int first = row * 2;
            var path = row == last
                ? this.track.leader()
                : this.track.follow(teamDepth - TeamFormation.depth(spans, first));
            Vec3 heading = path.heading();
            Vec3 side = sideOf(heading);
            // Only this row's slots; the last row may hold a single animal.
            for (int slot = first; slot < Math.min(first + 2, bySlot.length); slot++) {
                var draft = bySlot[slot];
                Vec3 wanted = Vec3.ZERO;
                if (moving) {
                    Vec3 target = path.position().add(side.scale(TeamFormation.lane(widths, slot)));
                    Vec3 error = target.subtract(draft.animal().position());
                    double gait = Math.min(draft.stride(), stride * 1.1);
                    double basePace = row == last ? leaderPace : pace;
                    // Steer each animal toward its own place on the path
                    double longitudinal = Math.clamp(basePace + error.dot(heading) * 0.2, 0.0, gait);
                    // Forward speed is the base pace plus 0.2 of the error along the heading,
                    // never backwards and never above gait; the sideways part is 0.24 of the
                    // error, at most 65% of gait, and the sum is scaled down to gait when longer.
                    double lateral = Math.clamp(error.dot(side) * 0.24, -gait * 0.65, gait * 0.65);
                    wanted = heading.scale(longitudinal).add(side.scale(lateral));
                    if (wanted.lengthSqr() > gait * gait) wanted = wanted.normalize().scale(gait);
                    wanted = smoothVelocity(draft.member(), wanted);
                }
                // Stopped rows get zero velocity but keep the path heading, so they still turn to
                // face along it.
                draft.member().motion = new AnimalMotion(wanted, heading, world.getGameTime());
            }
        }
    }

    /**
     * Limits the change from the previous velocity to 0.06 per tick: previous (0, 0, 0) and wanted
     * (0, 0, 0.2) give (0, 0, 0.06). Without earlier motion the wanted value is used as is.
     */
    private static Vec3 smoothVelocity(Member member, Vec3 wanted) {
        if (member.motion == null) return wanted;
        Vec3 previous = member.motion.velocity();
        Vec3 change = wanted.subtract(previous);
        if (change.lengthSqr() <= 0.06 * 0.06) return wanted;
        return previous.add(change.normalize().scale(0.06));
    }

    /**
     * Needs every member loaded; otherwise it only marks the order as pending.
     */
    private void orderFormation(ServerLevel world, Vec3 anchor, Vec3 forward) {
        if (this.team.stream().anyMatch(member -> !(world.getEntity(member.id) instanceof Mob))) {
            this.formationPending = true;
            return;
        }
        Vec3 side = sideOf(forward);
        var lateral = Comparator.comparingDouble(
                (Member member) -> world.getEntity(member.id).position().dot(side)
        );
        // Two or fewer animals form a single row sorted along side.
        if (this.team.size() <= 2) {
            this.team.sort(lateral);
        } else {
            // Sort front to back; if the second and third are nearly level, pair by distance from the centre line.
            this.team.sort(Comparator.comparingDouble(
                    member -> world.getEntity(member.id).position().dot(forward)
            ));
            // Slots 1 and 2 straddle the first row boundary; when they are within a block along
            // forward, teams of up to four are paired by distance from the anchor's centre line
            // instead, so four abreast put the inner two in row 0.
            double rear = world.getEntity(this.team.get(1).id).position().dot(forward);
            double lead = world.getEntity(this.team.get(2).id).position().dot(forward);
            if (this.team.size() <= 4 && lead - rear < 1.0) {
                this.team.sort(Comparator.comparingDouble(
                        member -> Math.abs(world.getEntity(member.id).position()
                                .subtract(anchor).dot(side))
                ));
            }
            // Each pair is then sorted sideways, so slot 2n is always the lower one along side in
            // its row.
            for (int first = 0; first < this.team.size(); first += 2) {
                this.team.subList(first, Math.min(first + 2, this.team.size())).sort(lateral);
            }
        }
        this.formationPending = false;
    }

    /**
     * Point velocity of the anchor on the rigid body, ω × r + v with r from the centre of mass,
     * flattened and scaled by 0.05 to blocks per tick; zero without valid mass or body.
     */
    private Vec3 anchorStep(ServerSubLevel plot, Vec3 anchor) {
        MassData mass = plot.getMassTracker();
        RigidBodyHandle body = RigidBodyHandle.of(plot);
        if (mass.isInvalid() || body == null || !body.isValid()) return Vec3.ZERO;
        Vector3d offset = new Vector3d(anchor.x, anchor.y, anchor.z).sub(plot.logicalPose()
                .transformPosition(new Vector3d(mass.getCenterOfMass())));
        Vector3d velocity = body.getAngularVelocity(new Vector3d())
                .cross(offset)
                .add(body.getLinearVelocity());
        // Horizontal movement of the anchor per tick
        return new Vec3(velocity.x, 0, velocity.z).scale(0.05);
    }

    /** Limits movement away from the hitch so the animal stays within the given reach. */
    private static Vec3 limitDrawbarTravel(Vec3 wanted, Vec3 anchorStep, Vec3 separation, double maxReach) {
        // separation, as tick passes it, is the offset from the animal's formation place. The part
        // of wanted along it is capped at the anchor's own step plus 0.55 per block of room left,
        // clamped to [-0.12, 0.22] and never below -0.16: 0.1 beyond maxReach with a still anchor
        // permits −0.055, a slight pull back.
        double distance = separation.length();
        if (distance < 0.1) return wanted;
        Vec3 radial = separation.scale(1 / distance);
        double permitted = Math.max(
                -0.16,
                anchorStep.dot(radial) + Math.clamp((maxReach - distance) * 0.55, -0.12, 0.22)
        );
        // Only the excess along radial is removed; sideways motion and motion within permitted
        // pass unchanged.
        double excess = wanted.dot(radial) - permitted;
        return excess > 0 ? wanted.subtract(radial.scale(excess)) : wanted;
    }

    /**
     * Returns the driver's key bitmask, or 0. Leaving the controls area releases the driver at
     * once; being unable to drive is tolerated while holding from the ground or for 10 ticks since
     * last able to drive.
     */
    private int controls(ServerLevel world) {
        if (this.driver == null) return 0;
        var binding = new Controls.Binding(this.plotId, this.hitchId);
        long now = world.getGameTime();
        if (
                world.getPlayerByUUID(this.driver) instanceof ServerPlayer player &&
                player.isAlive() &&
                !player.isSpectator() &&
                binding.equals(Controls.serverBinding(player))
        ) {
            if (!Controls.withinControls(player)) {
                releaseDriver(world);
                return 0;
            } else if (canDrive(player, binding)) {
                // First tick a driver who was not aboard can drive: completes the boarding begun
                // in takeControl.
                if (this.awaitingBoarding) {
                    this.awaitingBoarding = false;
                    message(player, "drive_started");
                }
                this.driverLastOnCart = now;
                return Controls.read(player, now, binding);
            }
            // Keep the driver while holding the reins from the ground or during a short grace period
            if (Controls.canHoldFromGround(player)) return 0;
            if (now - this.driverLastOnCart <= 10L) return 0;
        }
        releaseDriver(world);
        return 0;
    }

    /**
     * Turns a horizontal vector a quarter turn about the vertical: (1, 0, 0) becomes (0, 0, 1) and
     * (0, 0, 1) becomes (−1, 0, 0); y is dropped.
     */
    private static Vec3 sideOf(Vec3 forward) {
        return new Vec3(-forward.z, 0, forward.x);
    }

    /**
     * Clears the move target and the forward and strafe inputs so the mob's own movement adds
     * nothing.
     */
    private static void stopWalking(Mob animal) {
        animal.getMoveControl().setWantedPosition(animal.getX(), animal.getY(), animal.getZ(), 0.0);
        animal.setSpeed(0);
        animal.setZza(0);
        animal.setXxa(0);
    }

    /**
     * Picks one hitch per cart: those whose team belongs to another plot are skipped, the highest
     * drivePriority wins and ties go to the smaller packed block position. It may return a hitch
     * without team, and null only when none qualifies.
     */
    static HitchEntity controllingHitch(ServerSubLevel plot) {
        HitchEntity selected = null;
        for (var actor : plot.getPlot().getBlockEntityActors()) {
            if (!(actor instanceof HitchEntity hitch)) continue;
            if (
                    (!hitch.team.isEmpty() && !plot.getUniqueId().equals(hitch.plotId))
                            || (selected != null
                            && (
                            hitch.drivePriority() < selected.drivePriority()
                                    || (
                                    hitch.drivePriority() == selected.drivePriority()
                                            && hitch.worldPosition.asLong() >= selected.worldPosition.asLong()
                            )
                    ))
            ) {
                continue;
            }
            selected = hitch;
        }
        return selected;
    }

    /**
     * 2 with a driver, 1 with a team but no driver, 0 when empty.
     */
    private int drivePriority() {
        return driver != null ? 2 : team.isEmpty() ? 0 : 1;
    }

    /**
     * Consumes a pending righting request first, clearing it even when the player has left or the
     * cart is already upright, then hands the drive command to CartMotion.
     */
    void applyCartPhysics(
            ServerSubLevel plot, RigidBodyHandle body, List<CartAxleEntity> axles, double dt
    ) {
        var requester = this.rightingPlayer;
        this.rightingPlayer = null;
        if (requester != null
                && plot.getLevel().getPlayerByUUID(requester) instanceof ServerPlayer player
                && plot.logicalPose().transformNormal(UP).y < 0.65) {
            Pose3d pose = CartRighting.findPlacement(plot, facing(), recoveryHeading(plot));
            if (pose != null) {
                // Adding the negated velocities after the teleport leaves the cart at rest in its
                // new pose.
                body.teleport(pose.position(), pose.orientation());
                // Cancel the current linear and angular velocity after the teleport
                body.addLinearAndAngularVelocity(
                        body.getLinearVelocity(new Vector3d()).negate(),
                        body.getAngularVelocity(new Vector3d()).negate()
                );
                plot.forceUpdateGlobalBounds();
                message(player, "cart_righted");
            } else {
                message(player, "cart_righting_blocked");
            }
        }
        // Target speed is 0 unless the command moves and has force; acceleration is force times
        // inverse mass, force divided by mass.
        double targetSpeed = drive.moving && drive.force > 0 ? drive.speed : 0;
        double acceleration = drive.force * plot.getMassTracker().getInverseMass();
        boolean hitched = !this.team.isEmpty();
        // The three flags passed are whether a driver is set, whether to brake (a hitched cart not
        // moving or asked to brake), and whether the cart is hitched at all.
        CartMotion.tick(
                plot,
                body,
                facing(),
                axles,
                targetSpeed,
                drive.turn,
                acceleration,
                driver != null,
                hitched && (!drive.moving || drive.brake),
                hitched,
                dt
        );
    }

    /**
     * Sums horizontal offsets from the cart's pose position to loaded, living animals between 0.8
     * and 6 blocks away; a sum longer than 0.8 gives the heading, otherwise the hitch's forward.
     */
    private Vec3 recoveryHeading(ServerSubLevel plot) {
        var position = plot.logicalPose().position();
        var center = new Vec3(position.x(), position.y(), position.z());
        Vec3 teamDirection = Vec3.ZERO;
        for (var member : this.team) {
            if (!(plot.getLevel().getEntity(member.id) instanceof Mob animal) || !animal.isAlive()) continue;
            Vec3 offset = animal.position().subtract(center).multiply(1.0, 0.0, 1.0);
            if (offset.lengthSqr() > 0.64
                    && offset.lengthSqr() <= ATTACH_DISTANCE * ATTACH_DISTANCE) {
                teamDirection = teamDirection.add(offset);
            }
        }
        return teamDirection.lengthSqr() > 0.64
                ? teamDirection.normalize()
                : worldForward(plot);
    }

    /**
     * Drivable only when the player's active binding names this exact plot and hitch.
     */
    private static boolean canDrive(ServerPlayer player, Controls.Binding binding) {
        return player != null && binding.equals(Controls.activeBinding(player));
    }

    /**
     * Anchor in sub-level block coordinates: the block centre pushed half a block to the front
     * face, shifted sideways by the row's coupling offset, at the hitch's mount height.
     */
    private Vector3d localAnchor() {
        Direction facing = facing();
        Direction side = facing.getClockWise();
        double offset = HitchRow.find(this.level, this.worldPosition, getBlockState()).couplingOffset();
        return new Vector3d(
                this.worldPosition.getX() + 0.5 + facing.getStepX() * 0.5 + side.getStepX() * offset,
                this.worldPosition.getY() + HitchBlock.mountHeight(getBlockState()),
                this.worldPosition.getZ() + 0.5 + facing.getStepZ() * 0.5 + side.getStepZ() * offset
        );
    }

    private Vec3 worldAnchor(ServerSubLevel plot) {
        var anchor = plot.logicalPose().transformPosition(localAnchor());
        return new Vec3(anchor.x, anchor.y, anchor.z);
    }

    /**
     * Flattens the transformed facing to the horizontal; a near-vertical facing leaves a near-zero
     * vector, which tick checks for.
     */
    private Vec3 worldForward(ServerSubLevel plot) {
        Direction facing = facing();
        Vector3d forward =
                plot.logicalPose().transformNormal(new Vector3d(facing.getStepX(), 0, facing.getStepZ()));
        return new Vec3(forward.x, 0, forward.z).normalize();
    }

    /**
     * getValue throws if the block state has no horizontal facing property.
     */
    Direction facing() {
        return getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    /**
     * Both ids must match and this hitch must have a plotId, so an emptied hitch owns no animal.
     */
    private boolean owns(Mob animal) {
        var link = animal.getPersistentData().getCompound(HarnessMod.LINK);
        return link.hasUUID(HarnessMod.HITCH_ID) &&
            this.hitchId.equals(link.getUUID(HarnessMod.HITCH_ID)) &&
            link.hasUUID(HarnessMod.PLOT) &&
            this.plotId != null &&
            this.plotId.equals(link.getUUID(HarnessMod.PLOT));
    }

    /**
     * False for another dimension or a missing plot id, false when another sub-level sits at the
     * link position, true when the chunk is unloaded and cannot be checked, else true only if the
     * hitch there owns the animal.
     */
    private static boolean hasLink(ServerLevel world, Mob animal) {
        var link = animal.getPersistentData().getCompound(HarnessMod.LINK);
        if (
            !link.getString(HarnessMod.DIMENSION)
                .equals(world.dimension().location().toString()) ||
            !link.hasUUID(HarnessMod.PLOT)
        ) {
            return false;
        }
        BlockPos oldPos = BlockPos.of(link.getLong(HarnessMod.POSITION));
        if (!(Sable.HELPER.getContaining(world, oldPos) instanceof ServerSubLevel oldPlot)) {
            // Without a sub-level at the position, the link is only trusted while its chunk is unloaded
            return !world.hasChunkAt(oldPos);
        }
        if (!oldPlot.getUniqueId().equals(link.getUUID(HarnessMod.PLOT))) {
            return false;
        }
        // An unloaded hitch cannot be checked, so the link is kept
        if (!world.hasChunkAt(oldPos)) {
            return true;
        }
        return world.getBlockEntity(oldPos) instanceof HitchEntity hitch && hitch.owns(animal);
    }

    /**
     * Entity pre-tick hook for mobs on a server level. A valid link switches off the horse's goals
     * and own movement and applies the hitch's motion; a lost link on a controlled animal removes
     * the link data and restores the goals.
     */
    static void controlAnimal(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Mob animal) || !(animal.level() instanceof ServerLevel world)) {
            return;
        }
        CompoundTag data = animal.getPersistentData();
        // hasLink also accepts links it cannot check, so an animal beside an unloaded hitch is
        // still held still.
        boolean linked = data.contains(HarnessMod.LINK) && hasLink(world, animal);
        if (linked) {
            // Marks the animal as controlled so its AI can be restored once the link is gone
            data.putBoolean(CONTROLLED, true);
            if (animal instanceof AbstractHorse horse) {
                horse.goalSelector.disableControlFlag(Goal.Flag.MOVE);
                horse.goalSelector.disableControlFlag(Goal.Flag.LOOK);
                horse.goalSelector.disableControlFlag(Goal.Flag.JUMP);
                horse.goalSelector.disableControlFlag(Goal.Flag.TARGET);
                horse.setEating(false);
                horse.setStanding(false);
            }
            // Camels are horses too, and sit; stand() also covers them.
            DraftAnimals.stand(animal);
            animal.getNavigation().stop();
            stopWalking(animal);
            var link = data.getCompound(HarnessMod.LINK);
            BlockPos pos = BlockPos.of(link.getLong(HarnessMod.POSITION));
            AnimalMotion motion = null;
            // Motion is read only from a loaded hitch that owns the animal; otherwise the animal
            // just stands.
            if (world.hasChunkAt(pos) && world.getBlockEntity(pos) instanceof HitchEntity hitch && hitch.owns(animal)) {
                for (var member : hitch.team) {
                    if (member.id.equals(animal.getUUID())) {
                        motion = member.motion;
                        break;
                    }
                }
            }
            // Only apply motion computed in this or the previous tick
            if (
                    motion == null
                        || (motion.tick() != world.getGameTime() && motion.tick() != world.getGameTime() - 1)
                        || animal.isInWater()
                        || animal.isVehicle()
                        || animal.isPassenger()
            ) {
                return;
            }
            // Yaw uses atan2(−x, z): heading (0, 0, 1) gives 0 degrees and (1, 0, 0) gives −90;
            // body and head turn at most 13 degrees per tick toward it.
            if (motion.heading().lengthSqr() > 0.5) {
                double radians = Math.atan2(-motion.heading().x, motion.heading().z);
                float targetYaw = (float) Math.toDegrees(radians);
                float yaw = Mth.approachDegrees(animal.getYRot(), targetYaw, 13);
                animal.setYRot(yaw);
                animal.setYHeadRot(yaw);
                animal.setYBodyRot(yaw);
            }
            // Horizontal velocity is replaced only on the ground; the vertical part is kept.
            if (animal.onGround()) {
                Vec3 velocity = motion.velocity();
                animal.setDeltaMovement(velocity.x, animal.getDeltaMovement().y, velocity.z);
            }
        } else if (data.getBoolean(CONTROLLED)) {
            // The link is gone: clear it and give the animal its AI back
            data.remove(CONTROLLED);
            // A stale link is removed only here, on an animal that was marked controlled.
            data.remove(HarnessMod.LINK);
            if (animal instanceof AbstractHorse horse) {
                horse.goalSelector.enableControlFlag(Goal.Flag.MOVE);
                horse.goalSelector.enableControlFlag(Goal.Flag.LOOK);
                horse.goalSelector.enableControlFlag(Goal.Flag.JUMP);
                horse.goalSelector.enableControlFlag(Goal.Flag.TARGET);
            }
        }
    }

    /** A loaded hitch that genuinely owns this animal, or none. */
    private static HitchEntity linkedHitch(ServerLevel world, Mob animal) {
        // Stricter than hasLink: needs a loaded hitch at the link position that owns the animal.
        var link = animal.getPersistentData().getCompound(HarnessMod.LINK);
        if (!link.getString(HarnessMod.DIMENSION).equals(world.dimension().location().toString())) return null;
        BlockPos oldPos = BlockPos.of(link.getLong(HarnessMod.POSITION));
        if (world.hasChunkAt(oldPos)
                && world.getBlockEntity(oldPos) instanceof HitchEntity hitch
                && hitch.owns(animal)) {
            return hitch;
        }
        return null;
    }

    /** Detaches only this animal from the team. */
    private void detachLinkedAnimal(ServerLevel world, Mob animal) {
        // Finds the member by UUID; nothing happens if the animal is not on this team.
        for (var member : this.team) {
            if (member.id.equals(animal.getUUID())) {
                detach(world, member);
                return;
            }
        }
    }

    /**
     * Handles right-clicks on a harnessed animal by a non-spectator server player. The event is
     * cancelled with CONSUME, so the animal's own interaction does not also run.
     */
    static void interactWithAnimal(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
        if (!(event.getTarget() instanceof Mob animal) || !(animal.level() instanceof ServerLevel world)) return;
        if (!(linkedHitch(world, animal) instanceof HitchEntity hitch)) return;
        // With a lead in hand the player takes the reins, otherwise the animal is unhitched
        if (Controls.holdsLead(player, event.getHand())) {
            hitch.takeControl(world, player);
        } else {
            hitch.detachLinkedAnimal(world, animal);
        }
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    /**
     * Only removals that destroy the entity or move it to another dimension unhitch it; an animal
     * unloaded with its chunk keeps its link.
     */
    static void animalLeaves(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof Mob animal) || !(event.getLevel() instanceof ServerLevel world)) return;
        Entity.RemovalReason reason = animal.getRemovalReason();
        if (reason != null
                && (reason.shouldDestroy() || reason == Entity.RemovalReason.CHANGED_DIMENSION)
                && linkedHitch(world, animal) instanceof HitchEntity hitch) {
            // An animal that is destroyed or leaves the dimension is unhitched
            hitch.detachLinkedAnimal(world, animal);
        }
    }

    private void syncTeam(ServerLevel world) {
        BlockState state = getBlockState();
        // UPDATE_CLIENTS sends the block update to clients, which read the team and render ids
        // from getUpdateTag.
        world.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Shows the translated text for the key on the action bar.
     */
    static void message(Player player, String key) {
        player.displayClientMessage(Component.translatable("message.aeronautics_harness." + key), true);
    }

    /**
     * Writes the hitch id always, and the plot id and animal UUIDs only while a team exists on a
     * plot; render ids and the reins driver are added only by getUpdateTag.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID(HarnessMod.HITCH_ID, this.hitchId);
        if (!this.team.isEmpty() && this.plotId != null) {
            tag.putUUID(HarnessMod.PLOT, this.plotId);
            var animals = new ListTag();
            for (var member : this.team) {
                var animal = new CompoundTag();
                animal.putUUID(HarnessMod.ANIMAL, member.id);
                animals.add(animal);
            }
            tag.put("Team", animals);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // ReinsDriver and RenderTeam arrive only in update tags, so a load from disk clears the
        // reins driver.
        this.reinsDriver = tag.hasUUID("ReinsDriver") ? tag.getUUID("ReinsDriver") : null;
        if (tag.hasUUID(HarnessMod.HITCH_ID)) this.hitchId = tag.getUUID(HarnessMod.HITCH_ID);
        this.plotId = tag.hasUUID(HarnessMod.PLOT) ? tag.getUUID(HarnessMod.PLOT) : null;
        this.team.clear();
        this.track = null;
        // Without a plot id the team stays empty.
        if (this.plotId == null) return;
        var animals = tag.getList("Team", Tag.TAG_COMPOUND);
        // At most TEAM_LIMIT members are read; entries without an animal UUID are skipped.
        for (int i = 0; i < animals.size() && this.team.size() < HarnessConfig.TEAM_LIMIT; i++) {
            var animal = animals.getCompound(i);
            if (animal.hasUUID(HarnessMod.ANIMAL)) this.team.add(new Member(animal.getUUID(HarnessMod.ANIMAL)));
        }
        // Falls back to a single animal UUID at the top level of the tag when the Team list gave
        // none.
        if (this.team.isEmpty() && tag.hasUUID(HarnessMod.ANIMAL)) {
            this.team.add(new Member(tag.getUUID(HarnessMod.ANIMAL)));
        }
        // Cleared so a loaded team keeps its saved order.
        this.formationPending = false;
        // Render ids match members by index, which holds because getUpdateTag writes both in team
        // order.
        int[] renderIds = tag.getIntArray("RenderTeam");
        for (int i = 0; i < this.team.size() && i < renderIds.length; i++) {
            this.team.get(i).renderId = renderIds[i];
        }
    }

    /**
     * Saved data plus render ids in team order, and the reins driver when set.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        var tag = saveWithoutMetadata(registries);
        var renderIds = new int[this.team.size()];
        for (int i = 0; i < this.team.size(); i++) renderIds[i] = this.team.get(i).renderId;
        tag.putIntArray("RenderTeam", renderIds);
        if (this.reinsDriver != null) tag.putUUID("ReinsDriver", this.reinsDriver);
        return tag;
    }

    /**
     * Built from getUpdateTag; this is the packet syncTeam's block update delivers.
     */
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
