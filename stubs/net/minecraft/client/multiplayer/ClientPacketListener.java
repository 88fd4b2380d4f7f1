// The host's client connection, standing in for Minecraft 1.21.1's ClientPacketListener: it joins
// a server player to a client (Minecraft.getInstance()), which first receives the loaded chunks,
// and, each tick, brings the client what the server sends: block changes as they happen, then
// entities by id and UUID, players' held items, and sub-levels by UUID and pose. It then runs the
// client's tick, draws frames into a recording buffer and logs out, which unloads the server player.
package net.minecraft.client.multiplayer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.joml.Quaternionf;

public final class ClientPacketListener {
    /** Full brightness, packed as the game packs block and sky light. */
    public static final int FULL_BRIGHT = 0xF000F0;
    private static final double PICK_RANGE = 5.0;
    private final ServerLevel server;
    private final ServerPlayer serverPlayer;
    public final ClientLevel level = new ClientLevel();
    public final LocalPlayer player;

    private ClientPacketListener(ServerLevel server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        player = new LocalPlayer(level, serverPlayer.getName());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = player;
        // sync never copies blocks, so after the initial copy below, blocks reach the client only
        // through this listener.
        server.setClientListener(level::handleBlockChange);
        serverPlayer.setClientListener(message -> player.displayClientMessage(message, true));
        NetworkRegistry.connect(serverPlayer, player);
        // The loaded chunks, plots included: every block, then each block entity's update tag.
        server.getBlockStates().forEach((pos, state) -> level.setBlock(pos, state, 0));
        for (BlockEntity blockEntity : server.getBlockEntities()) {
            BlockEntity copy = level.getBlockEntity(blockEntity.getBlockPos());
            if (copy != null) copy.handleUpdateTag(blockEntity.getUpdateTag(server.registryAccess()), level.registryAccess());
        }
        sync();
    }

    /** Starts a fresh client for the player and joins it to the server; it hears of every block change from now on. */
    public static ClientPacketListener connect(ServerLevel server, ServerPlayer player) {
        // Resetting first means each connection starts with default options, so keys pressed
        // before connect read as released.
        Minecraft.reset();
        return new ClientPacketListener(server, player);
    }

    /** One game tick: the server's, what it sends, then the client's own tick. */
    public void tick() {
        server.tick();
        sync();
        Minecraft minecraft = Minecraft.getInstance();
        var keys = minecraft.options;
        Input input = player.input;
        input.up = keys.keyUp.isDown();
        input.down = keys.keyDown.isDown();
        input.left = keys.keyLeft.isDown();
        input.right = keys.keyRight.isDown();
        input.jumping = keys.keyJump.isDown();
        input.shiftKeyDown = keys.keyShift.isDown();
        // Unlike the game's keyboard input, no sneak slowdown scales these: up and down held
        // together give 0, up alone 1, down alone -1.
        input.forwardImpulse = input.up == input.down ? 0 : input.up ? 1 : -1;
        input.leftImpulse = input.left == input.right ? 0 : input.left ? 1 : -1;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        level.tickBlockEntities();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void sync() {
        Set<Integer> seen = new HashSet<>();
        for (Entity entity : server.getAllEntities()) {
            seen.add(entity.getId());
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity == serverPlayer ? player
                        : entity instanceof Player other ? new RemotePlayer(level, other.getName()) : entity.getType().create(level);
                // An entity whose type gives null is skipped now and tried again on every later
                // sync.
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                level.addFreshEntity(copy);
            }
            // The last synced position becomes the old one, so partial-tick interpolation spans
            // exactly one sync.
            copy.xo = copy.getX();
            copy.yo = copy.getY();
            copy.zo = copy.getZ();
            copy.setPos(entity.position());
            copy.setYRot(entity.getYRot());
            copy.setXRot(entity.getXRot());
            copy.setShiftKeyDown(entity.isShiftKeyDown());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity mirror) {
                mirror.yBodyRotO = mirror.yBodyRot;
                mirror.yBodyRot = living.yBodyRot;
            }
            if (entity instanceof Mob mob && copy instanceof Mob mirror) mirror.setBaby(mob.isBaby());
            if (entity instanceof Player from && copy instanceof Player to) {
                for (int slot = 0; slot < from.getInventory().items.size(); slot++) {
                    // Each stack is copied, so changes to the client's inventory never reach the
                    // server's stacks.
                    to.getInventory().items.set(slot, from.getInventory().items.get(slot).copy());
                }
                to.getInventory().offhand.set(0, from.getInventory().offhand.get(0).copy());
                to.getInventory().selected = from.getInventory().selected;
            }
        }
        // Matching is by id only: a client entity whose id no longer appears on the server is
        // discarded.
        for (Entity gone : level.getAllEntities()) if (!seen.contains(gone.getId())) gone.discard();
        ClientSubLevelContainer subLevels = SubLevelContainer.getContainer(level);
        for (SubLevel subLevel : SubLevelContainer.getContainer(server).getAllSubLevels()) {
            subLevels.receive(subLevel.getUniqueId(), subLevel.getPlot().getBoundingBox(), subLevel.logicalPose());
        }
    }

    /**
     * One frame: each block entity through its registered renderer, in its own block's frame, then
     * the highlight of the block the player looks at; for a sub-level's block, as Sable draws it, with
     * the sub-level's pose on the stack and the camera in plot space.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RecordingBufferSource frame(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        var camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(player, partialTick);
        RecordingBufferSource buffers = new RecordingBufferSource();
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            BlockEntityRenderer renderer = EntityRenderersEvent.rendererFor(blockEntity.getType());
            if (renderer != null) renderer.render(blockEntity, partialTick, new PoseStack(), buffers, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
        // Reach is a fixed 5 blocks from the camera, against outline shapes and ignoring fluids.
        BlockHitResult target = level.clip(new ClipContext(camera.getPosition(),
                camera.getPosition().add(player.getLookAngle().scale(PICK_RANGE)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, CollisionContext.of(player)));
        if (target.getType() == HitResult.Type.BLOCK) {
            Camera view = camera;
            PoseStack poseStack = new PoseStack();
            SubLevel subLevel = Sable.HELPER.getContaining(level, target.getBlockPos());
            if (subLevel != null) {
                Pose3dc pose = subLevel.logicalPose();
                view = new Camera();
                view.setup(player, partialTick);
                view.setPosition(pose.transformPositionInverse(camera.getPosition()));
                // Camera-relative, plot to world is the pose's rotation and scale alone.
                poseStack.mulPose(new Quaternionf(pose.orientation()));
                poseStack.scale((float) pose.scale().x(), (float) pose.scale().y(), (float) pose.scale().z());
            }
            NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(new LevelRenderer(), view, target, partialTick, poseStack, buffers));
        }
        return buffers;
    }

    public void disconnect() {
        // Posted before the client's player and level are cleared, so handlers still see them.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        serverPlayer.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        NetworkRegistry.connect(null, null);
        server.setClientListener(change -> { });
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
    }
}
