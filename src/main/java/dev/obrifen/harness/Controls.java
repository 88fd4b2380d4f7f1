/*
 * Carries a driver's steering keys from client to server and tracks who is driving which hitch.
 * The server keeps a Session per player in DRIVERS and the last filtered, timestamped Input in
 * INPUTS; startDriving and stopDriving change DRIVERS and mirror the session to the client as a
 * DriveSession payload, which lands in clientSession. Incoming key packets go through acceptInput,
 * which only records keys while activeBinding finds the player holding the recorded item, near the
 * mount and standing on the bound cart. Other code calls read each tick and sees keys for at most
 * five ticks after the last packet, while right-clicking with a lead picks the best-aimed hitch
 * through takeNearby and aimScore.
 */
package dev.obrifen.harness;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

record Controls(int keys) implements CustomPacketPayload {
    /**
     * Key bits; all five fit in the single byte the codec writes and reads back as an unsigned
     * byte.
     */
    static final int FORWARD = 0b00001;
    static final int LEFT = 0b00010;
    static final int RIGHT = 0b00100;
    static final int BRAKE = 0b01000;
    static final int REVERSE = 0b10000;
    /**
     * Last accepted input per player; the weak keys let an entry go away with its player object.
     */
    private static final Map<ServerPlayer, Input> INPUTS = new WeakHashMap<>();
    /**
     * Both reaches are compared in world space by nearMount; the longer lead reach applies
     * whenever the player holds a lead in either hand.
     */
    private static final double CONTROL_REACH = 4.75;
    private static final double LEAD_REACH = 6.5;
    private static final Map<ServerPlayer, Session> DRIVERS = new WeakHashMap<>();
    private static Session clientSession;

    record Binding(UUID plot, UUID hitch) {}

    private record Input(int keys, Binding binding, long tick, boolean forwardArmed) {}

    /**
     * The recorded slot and item tie the session to what the player held at its start, so changing
     * hotbar slot or putting the item away makes holdingItem fail and stops control.
     */
    private record Session(Binding binding, BlockPos mount, InteractionHand hand, int slot, Item item) {
        boolean holdingItem(Player player) {
            // The slot must match, but the item may sit in either hand, so a lead in the off hand
            // still counts.
            return player.getInventory().selected == slot
                    && (player.getMainHandItem().getItem() == item || player.getOffhandItem().getItem() == item);
        }

        boolean withinControls(Player player) {
            return holdingItem(player) && nearMount(player, mount);
        }
    }

    static final CustomPacketPayload.Type<Controls> TYPE = new CustomPacketPayload.Type<>(HarnessMod.id("controls"));
    private static final StreamCodec<RegistryFriendlyByteBuf, Controls> CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeByte(packet.keys),
            buffer -> new Controls(buffer.readUnsignedByte()));

    static void startDriving(ServerPlayer player, Binding binding, BlockPos mount, InteractionHand hand) {
        // A null hand starts a session on whatever the main hand holds; any given hand means reins
        // taken with a lead, which canHoldFromGround and showLocalReins test for.
        Item item = hand == null ? player.getMainHandItem().getItem() : Items.LEAD;
        Session session = new Session(binding, mount, hand, player.getInventory().selected, item);
        // Dropping old input first means keys from an earlier session cannot carry over, and the
        // next packet starts with forward and reverse unarmed.
        INPUTS.remove(player);
        DRIVERS.put(player, session);
        PacketDistributor.sendToPlayer(player, new Controls.DriveSession(session));
    }

    static void stopDriving(ServerPlayer player) {
        INPUTS.remove(player);
        DRIVERS.remove(player);
        PacketDistributor.sendToPlayer(player, new Controls.DriveSession(null));
    }

    static Binding serverBinding(ServerPlayer player) {
        Session session = DRIVERS.get(player);
        return session == null ? null : session.binding;
    }

    static boolean withinControls(ServerPlayer player) {
        Session session = DRIVERS.get(player);
        return session != null && session.withinControls(player);
    }

    static boolean nearMount(Player player, BlockPos mount) {
        Level level = player.level();
        Vec3 mountPosition = Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(mount));
        Vec3 playerPosition = Sable.HELPER.projectOutOfSubLevel(level, player.position());
        // Example: holding a lead, a mount 6 blocks away passes (36 <= 42.25); without one it
        // fails (36 > 22.5625).
        double reach = leadHand(player) != null ? LEAD_REACH : CONTROL_REACH;
        return mountPosition.distanceToSqr(playerPosition) <= reach * reach;
    }

    static boolean holdsLead(Player player, InteractionHand hand) {
        return hand != null && player.isAlive() && !player.isSpectator() && !player.isShiftKeyDown()
                && player.getItemInHand(hand).is(Items.LEAD);
    }

    static InteractionHand leadHand(Player player) {
        if (!player.isAlive() || player.isSpectator() || player.isShiftKeyDown()) return null;
        if (player.getMainHandItem().is(Items.LEAD)) return InteractionHand.MAIN_HAND;
        return player.getOffhandItem().is(Items.LEAD) ? InteractionHand.OFF_HAND : null;
    }

    static boolean canHoldFromGround(ServerPlayer player) {
        Session session = DRIVERS.get(player);
        return session != null && session.item == Items.LEAD;
    }

    static boolean showLocalReins(Player player) {
        return player.isAlive() && !player.isSpectator() && clientSession != null
                && clientSession.item == Items.LEAD && clientSession.holdingItem(player);
    }

    static void takeReinsFromItem(PlayerInteractEvent.RightClickItem event) {
        // Only a lead in the hand that fired the event, held by a living, non-spectating player
        // who is not sneaking, tries to take reins; cancelling with CONSUME stops the item's
        // normal use once a hitch is taken.
        if (!(event.getEntity() instanceof ServerPlayer player) || !holdsLead(player, event.getHand())) return;
        if (!takeNearby((ServerLevel) player.level(), player)) return;
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    static void takeReinsFromCartBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !holdsLead(player, event.getHand())) return;
        ServerLevel level = (ServerLevel) player.level();
        BlockPos position = event.getPos();
        // Clicks on a HitchBlock are not handled here; other clicks only count when the clicked
        // block lies inside a sub-level.
        if (level.getBlockState(position).getBlock() instanceof HitchBlock) return;
        if (Sable.HELPER.getContaining(level, position) == null || !takeNearby(level, player)) return;
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    private static boolean takeNearby(ServerLevel level, ServerPlayer player) {
        ServerSubLevelContainer carts = SubLevelContainer.getContainer(level);
        // A player already leading leashed animals never takes reins this way, and the event is
        // then left uncancelled.
        if (carts == null || !HitchEntity.leashedAnimals(level, player).isEmpty()) return false;
        Vec3 eye = Sable.HELPER.projectOutOfSubLevel(level, player.getEyePosition());
        Vec3 sight = player.getLookAngle();
        // Searches carts within a 15-block cube centred on the world-space eye; each hitch must
        // still have a team and pass the nearMount reach check.
        BoundingBox3d area = new BoundingBox3d(AABB.ofSize(eye, 15.0, 15.0, 15.0));
        HitchEntity chosen = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (SubLevel cart : carts.queryIntersecting(area)) {
            for (BlockEntitySubLevelActor actor : cart.getPlot().getBlockEntityActors()) {
                if (actor instanceof HitchEntity hitch && hitch.teamSize() != 0
                        && nearMount(player, hitch.getBlockPos())) {
                    double score = hitch.reinsAimScore(level, cart, player, eye, sight);
                    // Strict comparison keeps the first hitch on ties and never selects an
                    // infinite, rejected score, so no aimed hitch means no takeover.
                    if (score < bestScore) {
                        bestScore = score;
                        chosen = hitch;
                    }
                }
            }
        }
        if (chosen == null) return false;
        chosen.takeControl(level, player);
        return true;
    }

    static double aimScore(ServerLevel level, SubLevel cart, Player player,
            Vec3 eye, Vec3 sight, Vec3 point) {
        // Splits the eye-to-point offset into depth along the look vector and squared distance off
        // it; the allowed off-axis radius starts at 0.72 and grows 0.36 per block of depth.
        Vec3 offset = point.subtract(eye);
        double along = offset.dot(sight);
        double adjusted = Math.max(0.0, offset.lengthSqr() - along * along);
        double allowance = 0.72 + along * 0.36;
        // Points behind the eye, closer than 0.15 along the look, or outside the widening cone are
        // rejected.
        if (along < 0.15 || adjusted > allowance * allowance) return Double.POSITIVE_INFINITY;
        BlockHitResult first = level.clip(new ClipContext(
                eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.of(player)));
        // A sight line stopped by any block outside this cart rejects the point; blocks of the
        // cart itself do not.
        if (first instanceof BlockHitResult hit && first.getType() == HitResult.Type.BLOCK
                && Sable.HELPER.getContaining(level, hit.getBlockPos()) != cart) return Double.POSITIVE_INFINITY;
        // Lower is better: centred points score near zero plus a small distance term. Example: 3
        // ahead and 0.5 off axis gives allowance 1.8, so 0.25 / 3.24 ≈ 0.077 plus 9.25 × 0.003 ≈
        // 0.028, about 0.105.
        return adjusted / (allowance * allowance) + offset.lengthSqr() * 0.003;
    }

    static void clearClientBinding() {
        clientSession = null;
    }

    @Override
    public CustomPacketPayload.Type<Controls> type() {
        return TYPE;
    }

    static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("2");
        registrar.playToClient(Controls.DriveSession.TYPE, Controls.DriveSession.CODEC,
                (packet, context) -> clientSession = packet.session);
        registrar.playToServer(Controls.TYPE, Controls.CODEC, (packet, context) -> {
            if (context.player() instanceof ServerPlayer player) {
                acceptInput(player, packet.keys);
            }
        });
    }

    static void acceptInput(ServerPlayer player, int keys) {
        Binding binding = activeBinding(player);
        long now = player.serverLevel().getGameTime();
        Input previous = INPUTS.get(player);
        if (binding != null) {
            INPUTS.put(player, receiveInput(keys, binding, now, previous));
        } else if (previous != null) {
            INPUTS.put(player, new Input(0, previous.binding, now, previous.forwardArmed));
        }
    }

    // Forward and reverse only pass once they have been released under the same binding.
    private static Input receiveInput(int keys, Binding binding, long tick, Input previous) {
        int travel = FORWARD | REVERSE;
        // Example: taking reins with forward held sends FORWARD with no armed previous input, so
        // travel is masked to 0; after one packet with both released the flag stays set while the
        // binding is the same.
        boolean forwardArmed = (keys & travel) == 0
                || previous != null && binding.equals(previous.binding) && previous.forwardArmed;
        int allowed = LEFT | RIGHT | BRAKE | (forwardArmed ? travel : 0);
        return new Input(keys & allowed, binding, tick, forwardArmed);
    }

    static Binding activeBinding(Player player) {
        if (!player.isAlive() || player.isSpectator()) return null;
        // The same check runs on both sides: server players look up DRIVERS, any other player uses
        // the session last sent to this client.
        Session session = player instanceof ServerPlayer serverPlayer ? DRIVERS.get(serverPlayer) : clientSession;
        if (session == null || !session.withinControls(player)) return null;
        return isOnCart(player, session.binding.plot) ? session.binding : null;
    }

    static boolean isOnCart(Player player, UUID cart) {
        if (!player.isAlive() || player.isSpectator()) return false;
        SubLevel attached = Sable.HELPER.getTrackingOrVehicleSubLevel(player);
        // Riding or being tracked by the cart counts at once; otherwise a short ray from 0.12
        // above to 0.45 below the world-space feet must hit a block belonging to that cart.
        if (attached != null && cart.equals(attached.getUniqueId())) return true;
        Vec3 feet = Sable.HELPER.projectOutOfSubLevel(player.level(), player.position());
        BlockHitResult below = player.level().clip(new ClipContext(
                feet.add(0.0, 0.12, 0.0), feet.add(0.0, -0.45, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.of(player)));
        if (below.getType() != HitResult.Type.BLOCK) return false;
        SubLevel support = Sable.HELPER.getContaining(player.level(), below.getBlockPos());
        return support != null && cart.equals(support.getUniqueId());
    }

    static int read(ServerPlayer player, long tick, Binding binding) {
        Input input = INPUTS.get(player);
        if (input == null || !binding.equals(input.binding)) return 0;
        long age = tick - input.tick;
        // Keys stored at tick 100 are read through tick 105 and give 0 from 106; a stored tick
        // later than the asked tick also gives 0.
        return age < 0 || age > 5 ? 0 : input.keys;
    }

    // Carries a whole driving session; sent when driving starts or stops, not on the
    // per-tick input path.
    record DriveSession(Session session) implements CustomPacketPayload {
        private static final CustomPacketPayload.Type<DriveSession> TYPE =
                new CustomPacketPayload.Type<>(HarnessMod.id("drive_session"));
        private static final StreamCodec<RegistryFriendlyByteBuf, DriveSession> CODEC = StreamCodec.of(
                (buffer, packet) -> {
                    Session session = packet.session;
                    // The presence flag lets a null session end driving; the reader consumes the
                    // fields in exactly this order.
                    buffer.writeBoolean(session != null);
                    if (session != null) {
                        buffer.writeUUID(session.binding.plot());
                        buffer.writeUUID(session.binding.hitch());
                        buffer.writeBlockPos(session.mount);
                        // Only the off hand is encoded, so a null hand arrives on the client as
                        // MAIN_HAND.
                        buffer.writeBoolean(session.hand == InteractionHand.OFF_HAND);
                        buffer.writeByte(session.slot);
                        // Items travel as numeric registry ids and are resolved with byId when
                        // read.
                        buffer.writeVarInt(BuiltInRegistries.ITEM.getId(session.item));
                    }
                },
                buffer -> new DriveSession(buffer.readBoolean() ? new Session(new Binding(buffer.readUUID(),
                        buffer.readUUID()), buffer.readBlockPos(),
                        buffer.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                        buffer.readUnsignedByte(),
                        BuiltInRegistries.ITEM.byId(buffer.readVarInt())) : null));

        @Override
        public Type<DriveSession> type() {
            return TYPE;
        }
    }
}
