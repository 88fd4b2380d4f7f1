/*
 * Client-side handling for driving a hitched cart with a lead. While the player drives, the
 * first-person arm is drawn in place of a held lead, and a lead in a driver's hand can be hidden.
 * Held movement keys are sent to the server as control flags each tick, and ordinary walking input
 * is zeroed. Placing an axle or hitch item shows a colored outline and a mount grid. Block entity
 * renderers draw wheels, the hitch frame, shafts or pole, collars, traces and reins from textured
 * quads. That geometry is computed in the hitch block's local frame inside its cart sub-level, and
 * the client binding is cleared on logout.
 */
package dev.obrifen.harness;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.obrifen.harness.mixin.AnimalRenderScale;
import dev.obrifen.harness.mixin.ReinsArmRenderer;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.AbstractChestedHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Listens on the game event bus on the client only; the nested Registration class takes the
 * mod-bus setup events instead.
 */
@EventBusSubscriber(modid = HarnessMod.ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class HarnessClient {
    /**
     * Replaces a first-person hand that is empty or holds a lead with a bare arm while Controls
     * reports local reins and a lead hand. Any other held item leaves the event untouched. HIGH
     * priority puts the cancellation in place before normal-priority listeners see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void renderReinsArm(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player.isScoping() || !Controls.showLocalReins(player))
            return;
        InteractionHand lead = Controls.leadHand(player);
        if (lead == null)
            return;
        InteractionHand hand = event.getHand();
        ItemStack stack = player.getItemInHand(hand);
        // A hand holding anything other than a lead keeps its normal rendering, so only empty
        // hands and leads become the bare reins arm.
        if (!stack.isEmpty() && !stack.is(Items.LEAD))
            return;

        // The event is cancelled even for an invisible player, so the lead is hidden and no arm is
        // drawn in its place.
        event.setCanceled(true);
        if (player.isInvisible())
            return;
        // The main hand uses the player's main arm and the off hand uses the opposite arm, so
        // left-handed players get the mirrored arm.
        HumanoidArm arm =
                hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        PoseStack poseStack = event.getPoseStack();
        // The push and pop keep any transforms made by the arm renderer off the shared stack that
        // later hand rendering uses.
        poseStack.pushPose();
        ((ReinsArmRenderer) minecraft.gameRenderer.itemInHandRenderer).harness$renderPlayerArm(
                poseStack, event.getMultiBufferSource(), event.getPackedLight(), event.getEquipProgress(),
                event.getSwingProgress(), arm);
        poseStack.popPose();
    }

    /**
     * Decides whether a lead held on the given arm should be hidden because its holder is driving.
     * The arm is mapped to a hand: with a right main arm, leftArm true gives OFF_HAND; with a left
     * main arm it gives MAIN_HAND. Only a main-hand lead that matches Controls.leadHand can return
     * true. The local player defers to showLocalReins. Any other player needs a live hitch nearby
     * that names them as reins driver and is within nearMount range.
     */
    public static boolean hidesDrivingLead(LivingEntity entity, ItemStack stack, boolean leftArm) {
        if (!stack.is(Items.LEAD) || !(entity instanceof Player player))
            return false;
        InteractionHand hand = leftArm == (player.getMainArm() == HumanoidArm.LEFT)
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (Controls.leadHand(player) != hand)
            return false;
        if (hand == InteractionHand.OFF_HAND)
            return false;

        Minecraft minecraft = Minecraft.getInstance();
        if (player == minecraft.player)
            return Controls.showLocalReins(player);
        ClientLevel level = minecraft.level;
        if (level == null)
            return false;
        ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null)
            return false;
        // The position is projected out of any sub-level so the query runs in world coordinates;
        // the 16-block cube reaches 8 blocks each way.
        Vec3 position = Sable.HELPER.projectOutOfSubLevel(level, player.position());
        AABB logical = AABB.ofSize(position, 16.0, 16.0, 16.0);
        // Every block entity actor in each intersecting sub-level is scanned, and the first
        // matching hitch ends the search with true.
        for (SubLevel subLevel : container.queryIntersecting(new BoundingBox3d(logical))) {
            for (BlockEntitySubLevelActor actor : subLevel.getPlot().getBlockEntityActors()) {
                if (actor instanceof HitchEntity hitch && !hitch.isRemoved()
                        && player.getUUID().equals(hitch.reinsDriver())
                        && Controls.nearMount(player, hitch.getBlockPos()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Outlines where an axle or hitch item would be placed and draws a mount grid on side faces.
     * The main hand wins when it holds either item; otherwise the off hand is checked, and nothing
     * is drawn if that hand holds neither. The event is not cancelled, so the vanilla highlight
     * still draws.
     */
    @SubscribeEvent
    public static void previewMount(RenderHighlightEvent.Block event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null || player.isSpectator())
            return;
        ItemStack main = player.getMainHandItem();
        InteractionHand hand = main.is(CartWheels.AXLE_ITEM.get())
                || main.is(HarnessMod.HITCH_ITEM.get())
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = player.getItemInHand(hand);
        boolean axle = stack.is(CartWheels.AXLE_ITEM.get());
        if (!axle && !stack.is(HarnessMod.HITCH_ITEM.get()))
            return;

        BlockHitResult hit = event.getTarget();
        // A BlockPlaceContext built from the real hit yields the same position and state that
        // placement would, including replacement of the clicked block.
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hit);
        BlockPos position = context.getClickedPos();
        Block block = axle ? CartWheels.AXLE.get() : HarnessMod.HITCH.get();
        BlockState state = block.getStateForPlacement(context);
        Vec3 cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        // Shape bounds are local to the block; moving them by block corner minus camera makes them
        // camera-relative, and the 0.003 inflate keeps the lines just outside the faces.
        AABB shape = state.getShape(level, position).bounds()
                .move(Vec3.atLowerCornerOf(position).subtract(cameraPos))
                .inflate(0.003);
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
        // A placeable, unobstructed spot gets a green-cyan outline (0.22, 0.95, 0.78); anything
        // else gets a red one (1.0, 0.28, 0.22).
        boolean clear = context.canPlace()
                && level.isUnobstructed(state, position, CollisionContext.of(player));
        LevelRenderer.renderLineBox(poseStack, lines, shape,
                clear ? 0.22F : 1.0F, clear ? 0.95F : 0.28F, clear ? 0.78F : 0.22F, 1.0F);

        // The grid is drawn only when a side face was hit and the placement goes against it, not
        // when the clicked block itself would be replaced.
        if (!hit.getDirection().getAxis().isHorizontal() || context.replacingClickedOnBlock())
            return;
        // Axles get both vertical and horizontal thirds; hitches get horizontal lines only.
        drawMountGrid(poseStack.last(), lines, hit, cameraPos, axle);
    }

    /**
     * Splits the clicked face into thirds. The center sits 0.503 out along the face normal,
     * matching the 0.003 outline inflate. The origin is then moved half a block back along the
     * face's horizontal axis and half a block down, to the face's lower corner.
     */
    private static void drawMountGrid(
            PoseStack.Pose pose, VertexConsumer lines, BlockHitResult hit, Vec3 cameraPos,
            boolean vertical) {
        Direction facing = hit.getDirection();
        Vec3 horizontal = Vec3.atLowerCornerOf(facing.getCounterClockWise().getNormal());
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 center = Vec3.atCenterOf(hit.getBlockPos())
                .subtract(cameraPos)
                .add(Vec3.atLowerCornerOf(facing.getNormal()).scale(0.503));
        Vec3 origin = center.subtract(horizontal.scale(0.5)).subtract(up.scale(0.5));
        // i = 1 and 2 place lines at 1/3 and 2/3 across the face; the edges themselves are already
        // covered by the outline.
        for (int i = 1; i < 3; i++) {
            if (vertical)
                mountGridLine(pose, lines, origin.add(horizontal.scale(i / 3.0)), up);
            mountGridLine(pose, lines, origin.add(up.scale(i / 3.0)), horizontal);
        }
    }

    /**
     * Emits one segment of a full face width, from start to start + axis, as a vertex pair for the
     * lines render type. The line direction is passed as the normal because that render type
     * orients lines by it.
     */
    private static void mountGridLine(PoseStack.Pose pose, VertexConsumer lines,
            Vec3 start, Vec3 axis) {
        for (Vec3 point : new Vec3[] { start, start.add(axis) }) {
            lines.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                    .setColor(0.53F, 0.85F, 0.79F, 0.58F)
                    .setNormal(pose, (float) axis.x, (float) axis.y, (float) axis.z);
        }
    }

    /**
     * Forgets the client's control binding on logout so it cannot carry over to the next
     * connection.
     */
    @SubscribeEvent
    public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        Controls.clearClientBinding();
    }

    /**
     * Sends a control packet every client tick while a binding is active, including all-zero
     * flags, so released keys reach the server. An open screen or held sneak sends 0. Jump sends
     * BRAKE alone and overrides direction keys. Opposite keys held together set both of their
     * bits.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || Controls.activeBinding(minecraft.player) == null)
            return;

        int flags = 0;
        if (minecraft.screen == null && !minecraft.options.keyShift.isDown()) {
            if (minecraft.options.keyJump.isDown()) {
                flags = Controls.BRAKE;
            } else {
                if (minecraft.options.keyUp.isDown()) flags |= Controls.FORWARD;
                if (minecraft.options.keyDown.isDown()) flags |= Controls.REVERSE;
                if (minecraft.options.keyLeft.isDown()) flags |= Controls.LEFT;
                if (minecraft.options.keyRight.isDown()) flags |= Controls.RIGHT;
            }
        }
        PacketDistributor.sendToServer(new Controls(flags));
    }

    /**
     * Zeroes the player's movement input while bound, so the movement keys only steer through the
     * tick packets. Holding sneak skips this, and the tick handler then sends no flags, so the
     * player walks normally.
     */
    @SubscribeEvent
    public static void steerInsteadOfWalking(MovementInputUpdateEvent event) {
        if (Controls.activeBinding(event.getEntity()) == null
                || Minecraft.getInstance().options.keyShift.isDown())
            return;
        var input = event.getInput();
        input.forwardImpulse = 0;
        input.leftImpulse = 0;
        input.up = input.down = input.left = input.right = input.jumping = false;
    }

    /**
     * Receives mod-bus events: config screen, block entity renderers and item render extensions.
     */
    @EventBusSubscriber(modid = HarnessMod.ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void configScreen(FMLClientSetupEvent event) {
            // Registers NeoForge's generic ConfigurationScreen as the mod's config screen; if no
            // container with the mod ID is found, nothing is registered.
            ModList.get().getModContainerById(HarnessMod.ID).ifPresent(mod -> mod.registerExtensionPoint(
                    IConfigScreenFactory.class,
                    (container, parent) -> new ConfigurationScreen(container, parent)));
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Both renderer constructors ignore the provider context, so registering them with
            // method references is all the setup they need.
            event.registerBlockEntityRenderer(HarnessMod.HITCH_ENTITY.get(), HitchRenderer::new);
            event.registerBlockEntityRenderer(CartWheels.AXLE_ENTITY.get(), WheelRenderer::new);
        }

        @SubscribeEvent
        public static void wheelItems(RegisterClientExtensionsEvent event) {
            // A single extensions instance serves every wheel item. Its renderer is created on the
            // first getCustomRenderer call rather than at registration, and is then reused.
            IClientItemExtensions extensions = new IClientItemExtensions() {
                private WheelItemRenderer renderer;

                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    if (renderer == null) renderer = new WheelItemRenderer(Minecraft.getInstance());
                    return renderer;
                }
            };
            for (CartWheels.Wheel wheel : CartWheels.Wheel.values())
                event.registerItem(extensions, wheel.item.get());
        }
    }

    /**
     * Draws a wheel item with the same procedural geometry as placed wheels, scaled to fit item
     * space.
     */
    private static final class WheelItemRenderer extends BlockEntityWithoutLevelRenderer {
        WheelItemRenderer(Minecraft minecraft) {
            super(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                MultiBufferSource buffers, int light, int overlay) {
            CartWheels.Wheel wheel = CartWheels.Wheel.of(stack);
            if (wheel == null) return;
            double radius = wheel.geometry.radius();
            // The target diameter grows with wheel radius, then is clamped to [0.89, 1.0]. For
            // radius 0.75: 0.89 + 0.22 × 0.32 ≈ 0.960, so the scale is 0.960 / 1.5 = 0.640. Any
            // radius up to 0.53 gives 0.89.
            float target = (float) Math.clamp(0.89 + (radius - 0.53) * 0.32, 0.89, 1.0);
            // The NONE display context draws the wheel at true size; every other context divides
            // the target by the diameter.
            float scale = context == ItemDisplayContext.NONE
                    ? 1.0F : (float) (target / (2.0 * radius));
            poseStack.pushPose();
            // The translate centers the wheel in the unit cube used by item rendering before
            // scaling.
            poseStack.translate(0.5, 0.5, 0.5);
            poseStack.scale(scale, scale, scale);
            WheelRenderer.draw(wheel, poseStack.last(), buffers, light);
            poseStack.popPose();
        }
    }

    /**
     * Renders an axle's wheel around the model Z axis. The wheel is drawn either procedurally from
     * a CartWheels.Wheel or through OffroadWheelRenderer when the stack is not one of those
     * wheels. Face and spoke counts come from the blocky-wheels config.
     */
    private static final class WheelRenderer implements BlockEntityRenderer<CartAxleEntity> {
        private static final int SIDES = 12;
        private static final int SPOKES = 6;
        private static final int BLOCKY_SIDES = 8;
        private static final int BLOCKY_SPOKES = 8;
        /**
         * Every ring built by band lies in the XY plane, with faces offset along this axis.
         */
        private static final Vec3 AXIS = new Vec3(0, 0, 1);
        private static final RenderType IRON_RIM = RenderType.entityCutoutNoCull(
                HarnessMod.id("textures/block/iron_rim.png"));

        WheelRenderer(BlockEntityRendererProvider.Context context) {
        }

        /**
         * The drawn wheel extends past its own block, so it asks to be rendered even when off
         * screen.
         */
        @Override
        public boolean shouldRenderOffScreen(CartAxleEntity axle) {
            return true;
        }

        @Override
        public AABB getRenderBoundingBox(CartAxleEntity axle) {
            AABB box = new AABB(axle.getBlockPos());
            CartWheels.Geometry wheel = axle.wheel();
            // Without a wheel, the box is only the block cell; otherwise it also covers the
            // wheel's local bounds.
            return wheel == null ? box : box.minmax(axle.localWheelBounds(wheel));
        }

        /**
         * Transforms are applied in order: translate to the wheel center, yaw to the axle's
         * facing, then spin about the model axis by the interpolated angle. Because of that order,
         * the spin always happens about the wheel's own axle.
         */
        @Override
        public void render(CartAxleEntity axle, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int light, int overlay) {
            CartWheels.Geometry wheel = axle.wheel();
            if (wheel == null) return;
            Direction facing = axle.facing();
            // The wheel center and block position share the same local coordinates; subtracting
            // the block corner gives an offset from the block entity's render origin.
            Vec3 center = axle.localWheelCenter(wheel)
                    .subtract(Vec3.atLowerCornerOf(axle.getBlockPos()));
            poseStack.pushPose();
            poseStack.translate(center.x, center.y, center.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
            poseStack.mulPose(Axis.ZN.rotation(axle.angle(partialTick)));
            CartWheels.Wheel ownWheel = CartWheels.Wheel.of(axle.wheelStack());
            if (ownWheel != null) {
                draw(ownWheel, poseStack.last(), buffers, light);
            } else {
                OffroadWheelRenderer.draw(axle, poseStack, buffers, light, overlay);
            }
            poseStack.popPose();
        }

        /**
         * Builds the wheel from layers: a wood felloe band from 0.83r to r, spokes from 0.13r into
         * that band, a dark hub disc out to 0.18r, and an iron rim out to geometry.radius() when
         * rimThickness > 0. For a shod wheel, the wood is narrowed by 0.018 at each face and loses
         * its bevel, so the rim covers its edges.
         */
        private static void draw(CartWheels.Wheel wheel, PoseStack.Pose pose,
                MultiBufferSource buffers, int light) {
            double radius = wheel.woodRadius;
            double halfWidth = wheel.geometry.width() * 0.5;
            double hubRadius = radius * 0.83;
            boolean shod = wheel.rimThickness > 0;
            boolean blocky = HarnessConfig.BLOCKY_WHEELS.get();
            int sides = blocky ? BLOCKY_SIDES : SIDES;
            int spokes = blocky ? BLOCKY_SPOKES : SPOKES;
            // Blocky wheels use 8 faces turned by half a face (π/8); smooth wheels use 12 faces
            // and 6 spokes at 60° steps with no turn.
            double faceTurn = blocky ? Math.PI / sides : 0.0;
            double spokeTurn = blocky ? Math.PI * 2.0 / sides : 0.0;
            double hubHalfWidth = halfWidth - (shod ? 0.018 : 0.0);

            VertexConsumer wood = buffers.getBuffer(HitchRenderer.WOOD);
            band(wood, pose, light, hubRadius, radius, hubHalfWidth,
                    shod ? 0.0 : 0.018, sides, faceTurn);
            for (int i = 0; i < spokes; i++) {
                double angle = Math.PI * 2.0 * i / spokes + spokeTurn;
                // Each spoke is a plank 0.045r wide on each side, laid perpendicular to its
                // radius. Its thickness along the axle is 57% of the hub half width.
                Vec3 plankWidth = radial(angle + Math.PI * 0.5, radius * 0.045);
                HitchRenderer.rectangularStrip(wood, pose, light, radial(angle, radius * 0.13),
                        radial(angle, hubRadius + 0.025), plankWidth, AXIS.scale(hubHalfWidth * 0.57));
            }
            band(buffers.getBuffer(HitchRenderer.DARK_WOOD), pose, light, 0.0, radius * 0.18,
                    hubHalfWidth, 0.012, sides, faceTurn);
            if (shod) {
                band(buffers.getBuffer(IRON_RIM), pose, light, radius - 0.014,
                        wheel.geometry.radius(), halfWidth, 0.008, sides, faceTurn);
            }
        }

        /**
         * Builds a faceted ring between inner and outer radius with flat faces at z = ±inset. Each
         * segment draws an outer tread narrowed to ±(inset − bevel), an inward tread when inner >
         * 0, two annular faces, and, when bevel > 0, a chamfer from the tread edge to the face
         * edge. sides must be at least 4, because sides / 4 is used as a divisor.
         */
        private static void band(
                VertexConsumer buffer, PoseStack.Pose pose, int light, double inner, double outer,
                double inset, double bevel, int sides, double rotation) {
            // The tread texture spans uStripes segments and then repeats: 12 sides give 3 segments
            // per repeat, with u = 0, 1/3, 2/3, so it repeats four times around.
            int uStripes = sides / 4;
            for (int i = 0; i < sides; i++) {
                Vec3 prev = radial(Math.PI * 2.0 * i / sides + rotation, 1.0);
                Vec3 next = radial(Math.PI * 2.0 * (i + 1) / sides + rotation, 1.0);
                // Adding the two unit corner directions and normalizing gives the segment's
                // mid-face outward normal.
                Vec3 outward = prev.add(next).normalize();
                float u0 = (float) (i % uStripes) / uStripes;
                float u1 = (float) (i % uStripes + 1) / uStripes;
                double shoulder = inset - bevel;
                tread(buffer, pose, light, prev, next, outward,
                        outer, -shoulder, shoulder, u0, u1);
                if (inner > 0.0) {
                    tread(buffer, pose, light, prev, next, outward.reverse(),
                            inner, -inset, inset, u0, u1);
                }
                for (int side = -1; side <= 1; side += 2) {
                    double z = side * inset;
                    Vec3 normal = AXIS.scale(side);
                    // Face quads run out to outer − bevel; the chamfer then closes the gap up to
                    // the full outer radius.
                    Vec3 prevOuter = prev.scale(outer - bevel).add(0.0, 0.0, z);
                    Vec3 nextOuter = next.scale(outer - bevel).add(0.0, 0.0, z);
                    Vec3 prevInner = prev.scale(inner).add(0.0, 0.0, z);
                    Vec3 nextInner = next.scale(inner).add(0.0, 0.0, z);
                    faceVertex(buffer, pose, light, prevOuter, normal, outer);
                    faceVertex(buffer, pose, light, nextOuter, normal, outer);
                    faceVertex(buffer, pose, light, nextInner, normal, outer);
                    faceVertex(buffer, pose, light, prevInner, normal, outer);
                    if (bevel > 0.0) {
                        // The chamfer normal is halfway between the radial direction and the
                        // face's axial normal.
                        Vec3 corner = outward.add(normal).normalize();
                        faceVertex(buffer, pose, light, prev.scale(outer).add(0.0, 0.0, side * shoulder), corner, outer);
                        faceVertex(buffer, pose, light, next.scale(outer).add(0.0, 0.0, side * shoulder), corner, outer);
                        faceVertex(buffer, pose, light, nextOuter, corner, outer);
                        faceVertex(buffer, pose, light, prevOuter, corner, outer);
                    }
                }
            }
        }

        /**
         * One tread quad across the segment's chord at the given radius, spanning z from left to
         * right. The v range is centered on 0.5 with half span min(0.49, half the width), so
         * texture density follows size. A width of 0.25 maps to v 0.375 to 0.625.
         */
        private static void tread(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 prev, Vec3 next, Vec3 outward, double radius,
                double left, double right, float u0, float u1) {
            Vec3 leftPrev = prev.scale(radius);
            Vec3 leftNext = next.scale(radius);
            float grain = (float) Math.min(0.49, (right - left) * 0.5);
            HitchRenderer.vertex(buffer, pose, light, leftPrev.add(0.0, 0.0, left), outward, u0, 0.5F - grain);
            HitchRenderer.vertex(buffer, pose, light, leftNext.add(0.0, 0.0, left), outward, u1, 0.5F - grain);
            HitchRenderer.vertex(buffer, pose, light, leftNext.add(0.0, 0.0, right), outward, u1, 0.5F + grain);
            HitchRenderer.vertex(buffer, pose, light, leftPrev.add(0.0, 0.0, right), outward, u0, 0.5F + grain);
        }

        /**
         * Projects face vertices straight onto the texture: the outer radius lands at 0.01 and
         * 0.99 in u and v, and v is negated so +y runs toward the top of the image.
         */
        private static void faceVertex(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 point, Vec3 normal, double outer) {
            HitchRenderer.vertex(buffer, pose, light, point, normal,
                    (float) (0.5 + point.x * 0.49 / outer),
                    (float) (0.5 - point.y * 0.49 / outer));
        }

        /**
         * Angle 0 lies on +x and angles increase toward +y, always in the wheel plane.
         */
        private static Vec3 radial(double angle, double radius) {
            return new Vec3(Math.cos(angle) * radius, Math.sin(angle) * radius, 0.0);
        }
    }

    /**
     * Renders a hitch block entity: the row's mount beam, a socket, and, once animals are linked
     * inside a client sub-level, the shafts or pole, collars, traces and reins. World positions of
     * animals and the driver are brought into the hitch's local frame through the inverse cart
     * pose, followed by subtracting the block corner.
     */
    private static final class HitchRenderer implements BlockEntityRenderer<HitchEntity> {
        /**
         * Mod textures come from textures/entity in the mod namespace; vanillaTexture takes block
         * textures from the default namespace. Both use a cutout type without culling, so faces
         * show from both sides.
         */
        private static RenderType material(String name) {
            return RenderType.entityCutoutNoCull(HarnessMod.id("textures/entity/" + name + ".png"));
        }

        private static RenderType vanillaTexture(String name) {
            return RenderType.entityCutoutNoCull(
                    ResourceLocation.withDefaultNamespace("textures/block/" + name + ".png"));
        }

        /**
         * WOOD and DARK_WOOD are also used by WheelRenderer for felloe, spokes and hub.
         */
        private static final RenderType WOOD = vanillaTexture("stripped_spruce_log");
        private static final RenderType DARK_WOOD = vanillaTexture("stripped_dark_oak_log");
        private static final RenderType LEATHER = vanillaTexture("brown_terracotta");
        private static final RenderType HEMP = material("hemp");
        /**
         * A sagging lead between rope knots is drawn as this many straight pieces.
         */
        private static final int SEGMENTS = 12;
        private static final Vec3 UP = new Vec3(0, 1, 0);

        HitchRenderer(BlockEntityRendererProvider.Context context) {
        }

        @Override
        public boolean shouldRenderOffScreen(HitchEntity hitch) {
            return true;
        }

        /**
         * Grows the block cell symmetrically along the row by width − 1; a 3-wide row facing north
         * grows 2 blocks east and west. When a team exists, the linked animals (inflated 0.8) and
         * driver (inflated 0.6) are added in cart-local coordinates. The union is returned as a
         * box centered on the block, with each half-extent taken from the farther side.
         */
        @Override
        public AABB getRenderBoundingBox(HitchEntity hitch) {
            AABB self = new AABB(hitch.getBlockPos());
            Level level = hitch.getLevel();
            if (level == null) return self;
            Direction across = hitch.facing().getClockWise();
            int width = HitchRow.find(level, hitch.getBlockPos(), hitch.getBlockState()).width();
            AABB bounds = self.inflate(
                    Math.abs(across.getStepX()) * (width - 1), 0.0,
                    Math.abs(across.getStepZ()) * (width - 1));
            // Without a team or an enclosing client sub-level, only the row box is needed.
            if (hitch.teamSize() == 0
                    || !(Sable.HELPER.getContaining(hitch) instanceof ClientSubLevel cart))
                return bounds;

            Vec3 frame = Vec3.atCenterOf(hitch.getBlockPos());
            AABB logical = bounds;
            for (int slot = 0; slot < hitch.teamSize(); slot++) {
                Mob animal = linkedAnimal(hitch, slot);
                if (animal == null) continue;
                logical = logical.minmax(new BoundingBox3d(animal.getBoundingBox().inflate(0.8))
                        .transformInverse(cart.logicalPose())
                        .toMojang());
            }
            Player driver = linkedDriver(hitch);
            if (driver != null) {
                logical = logical.minmax(new BoundingBox3d(driver.getBoundingBox().inflate(0.6))
                        .transformInverse(cart.logicalPose())
                        .toMojang());
            }
            return AABB.ofSize(frame,
                    2.0 * Math.max(frame.x - logical.minX, logical.maxX - frame.x),
                    2.0 * Math.max(frame.y - logical.minY, logical.maxY - frame.y),
                    2.0 * Math.max(frame.z - logical.minZ, logical.maxZ - frame.z));
        }

        /**
         * A negative render id means the slot is empty. The entity must also be a Mob whose UUID
         * the hitch confirms as linked to that slot, so an id that now names some other entity
         * gives null.
         */
        private static Mob linkedAnimal(HitchEntity hitch, int slot) {
            int id = hitch.renderId(slot);
            return id >= 0
                    && hitch.getLevel().getEntity(id) instanceof Mob animal
                    && hitch.isLinkedTo(slot, animal.getUUID())
                    ? animal : null;
        }

        /**
         * Returns the driver only if the reins UUID resolves to a living, non-spectator player
         * holding a lead in a hand Controls reports, and standing within nearMount range. The
         * local player also needs showLocalReins.
         */
        private static Player linkedDriver(HitchEntity hitch) {
            UUID id = hitch.reinsDriver();
            Player driver = id == null ? null : hitch.getLevel().getPlayerByUUID(id);
            if (driver == null || !driver.isAlive() || driver.isSpectator()
                    || Controls.leadHand(driver) == null) return null;
            if (driver == Minecraft.getInstance().player && !Controls.showLocalReins(driver))
                return null;
            return Controls.nearMount(driver, hitch.getBlockPos()) ? driver : null;
        }

        /**
         * Draws the mount once per row, from the block with no joined neighbour on its
         * counter-clockwise side, plus the socket. It then builds per-slot animal fits, drops
         * animals that are out of reach, and draws either shafts for a single animal or a pole
         * with team harness. Nothing beyond mount and socket is drawn until at least one front-row
         * animal is in reach.
         */
        @Override
        public void render(HitchEntity hitch, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int light, int overlay) {
            Level level = hitch.getLevel();
            if (level == null) return;
            BlockState block = hitch.getBlockState();
            BlockPos position = hitch.getBlockPos();
            Direction direction = hitch.facing();
            Direction sideways = direction.getClockWise();
            boolean owner = !HitchRow.joins(
                    level, position.relative(sideways.getOpposite()), block);
            int team = hitch.teamSize();
            if (!owner && team == 0) return;

            HitchRow row = HitchRow.find(level, position, block);
            Vec3 forward = Vec3.atLowerCornerOf(direction.getNormal());
            Vec3 side = Vec3.atLowerCornerOf(sideways.getNormal());
            // The mount center sits at the block's mount height on the block's front face, half a
            // block forward from the middle. The socket sits 0.6875 behind the coupling handle.
            Vec3 center = new Vec3(0.5, HitchBlock.mountHeight(block), 0.5)
                    .add(forward.scale(0.5));
            Vec3 handle = center.add(side.scale(row.couplingOffset()));
            Vec3 socket = handle.subtract(forward.scale(0.6875));
            PoseStack.Pose pose = poseStack.last();
            if (owner) {
                drawMount(buffers, pose, light,
                        center.add(side.scale(row.centerOffset())),
                        forward, side, row.width());
            }
            // In a row with several teams, each block that has a team draws its own socket;
            // otherwise only the owner draws one.
            if (row.teams() > 1 ? team > 0 : owner)
                drawSocket(buffers, pose, light, socket, forward, side);
            if (team == 0
                    || !(Sable.HELPER.getContaining(hitch) instanceof ClientSubLevel cart))
                return;
            Pose3dc cartPose = cart.renderPose(partialTick);
            Vec3 blockCorner = Vec3.atLowerCornerOf(position);
            Mob[] linked = new Mob[team];
            AnimalFit[] linkedFits = new AnimalFit[team];
            double[] linkedWidths = new double[team];
            double[] lengths = new double[team];
            for (int slot = 0; slot < team; slot++) {
                linked[slot] = linkedAnimal(hitch, slot);
                // Missing animals count as 1.4 wide, and missing or equine animals as 1.1 long.
                // These arrays feed TeamFormation.depth and lane, which place each slot.
                linkedWidths[slot] = linked[slot] == null ? 1.4 : linked[slot].getBbWidth();
                if (linked[slot] != null)
                    linkedFits[slot] = AnimalFit.of(linked[slot], partialTick, cartPose, blockCorner);
                lengths[slot] = linkedFits[slot] == null || linkedFits[slot].shape().equine()
                        ? 1.1 : linkedFits[slot].shape().length();
            }

            Vec3 archCenter = Vec3.ZERO;
            int visibleRows = 0;
            double beamReach = 2.9050000000000002;
            for (int slot = 0; slot < team; slot++) {
                AnimalFit fit = linkedFits[slot];
                if (fit == null) continue;
                // The shaft tip is where a shaft or trace would reach the animal. Equines use a
                // point behind the body origin by 0.44 of the bounding-box width and 0.5 up;
                // others use fit.point(-0.72, 0.86, 0).
                Vec3 shaftTip = fit.shape().equine()
                        ? fit.bodyOrigin().subtract(fit.forward().scale(linkedWidths[slot] * 0.44))
                                .add(fit.up().scale(0.5))
                        : fit.point(-0.72, 0.86, 0.0);
                double depth = TeamFormation.depth(lengths, slot);
                double limit = beamReach + depth + fit.shape().reachExtension();
                // Dropped slots are skipped by every later draw. The slack term widens the limit:
                // for depth 0 with no extension, 2.905² + 6 ≈ 14.44, so the reach is about 3.8
                // blocks.
                if (shaftTip.distanceToSqr(center) > limit * limit + 6.0) {
                    linkedFits[slot] = null;
                } else if (depth == 0.0) {
                    Vec3 foot = fit.archPoint(fit.arch().foot(), 0.0)
                            .add(fit.side().scale(TeamFormation.lane(linkedWidths, slot)));
                    archCenter = archCenter.add(foot);
                    visibleRows++;
                }
            }
            if (visibleRows == 0) return;
            Player driver = linkedDriver(hitch);
            Vec3 single = null;
            Vec3 leftReinHand = null;
            Vec3 rightReinHand = null;
            // Hand positions are moved into hitch-local coordinates. A non-lead item in the other
            // hand gives one rein point at the lead hand. Otherwise both hands give points,
            // assigned by arm: with a right main arm and the lead in the main hand, the lead hand
            // becomes the right rein.
            if (driver != null) {
                InteractionHand lead = Controls.leadHand(driver);
                if (lead != null) {
                    InteractionHand otherHand = lead == InteractionHand.MAIN_HAND
                            ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                    Vec3 leadPoint = cartPose.transformPositionInverse(
                            reinsHand(driver, partialTick, lead)).subtract(blockCorner);
                    ItemStack otherStack = driver.getItemInHand(otherHand);
                    if (!otherStack.isEmpty() && !otherStack.is(Items.LEAD)) {
                        single = leadPoint;
                    } else {
                        Vec3 otherPoint = cartPose.transformPositionInverse(
                                reinsHand(driver, partialTick, otherHand)).subtract(blockCorner);
                        boolean leadRight = driver.getMainArm() == HumanoidArm.RIGHT
                                ? lead == InteractionHand.MAIN_HAND
                                : lead == InteractionHand.OFF_HAND;
                        leftReinHand = leadRight ? otherPoint : leadPoint;
                        rightReinHand = leadRight ? leadPoint : otherPoint;
                    }
                }
            }

            // With one slot, visibleRows > 0 guarantees fit 0 is present. The animal gets shafts,
            // its collar, a strap from the right collar foot to the right shaft tip, and reins
            // ending at its collar.
            if (team == 1) {
                AnimalFit fit = linkedFits[0];
                drawShafts(buffers, pose, light, socket, fit.point(-0.90, 0.86, 0.0),
                        forward, side, fit);
                VertexConsumer leather = buffers.getBuffer(LEATHER);
                drawLargeArch(leather, pose, light, fit);
                thinStrap(leather, pose, light, archAnchor(fit, 1), shaftTip(fit, 1), 0.015);
                drawThinReins(leather, pose, light, linkedFits, single,
                        leftReinHand, rightReinHand, side, 0);
                return;
            }

            // The pole is aimed horizontally from socket to the averaged front-row collar foot,
            // and falls back to forward when that offset is under 0.1 blocks. Its length is the
            // distance minus 0.28, at least 0.15, and its rise is clamped to ±0.45. A group 2.0
            // ahead and 0.3 up gives a 1.72-long pole rising 0.3.
            Vec3 archGroup = archCenter.scale(1.0 / visibleRows);
            Vec3 toGroup = archGroup.subtract(socket).multiply(1.0, 0.0, 1.0);
            Vec3 facing = toGroup.lengthSqr() > 0.01 ? toGroup.normalize() : forward;
            double poleLength =
                    Math.max(0.15, toGroup.horizontalDistance() - 0.28);
            double poleHeight = Math.clamp(archGroup.y - socket.y, -0.45, 0.45);
            Vec3 tip = socket.add(facing.scale(poleLength)).add(0.0, poleHeight, 0.0);
            drawPole(buffers, pose, light, socket, tip);
            drawTeamHarness(buffers, pose, light, linkedFits, linkedWidths, tip,
                    facing, single, leftReinHand, rightReinHand);
        }

        /**
         * Pairs slots into rows (0–1, 2–3, …), and tuggingPoint[row] is where that row's traces
         * attach. Row 0 attaches at the pole tip. Each later row gets a rope knot 0.17 behind its
         * animals' averaged point(0.10, 1.0, 0), chained from the previous knot by a sagging lead.
         * Rows with no fit are skipped and their entry stays null, which is safe because their
         * slots are skipped below too.
         */
        private static void drawTeamHarness(MultiBufferSource buffers, PoseStack.Pose pose,
                int light, AnimalFit[] fits, double[] widths, Vec3 tip, Vec3 facing,
                Vec3 single, Vec3 leftHand, Vec3 rightHand) {
            Vec3 side = facing.cross(new Vec3(0, 1, 0));
            Vec3[] tuggingPoint = new Vec3[(fits.length + 1) / 2];
            tuggingPoint[0] = tip;
            int frontFork = 0;
            Vec3 lastKnot = tip;
            VertexConsumer rope = buffers.getBuffer(HEMP);
            for (int firstFork = 2; firstFork < fits.length; firstFork += 2) {
                Vec3 anchor = Vec3.ZERO;
                Vec3 forkForward = Vec3.ZERO;
                int animals = 0;
                int firstAnimal = firstFork;
                for (int slot = firstFork; slot < Math.min(firstFork + 2, fits.length); slot++) {
                    AnimalFit fit = fits[slot];
                    if (fit == null) continue;
                    anchor = anchor.add(fit.point(0.10, 1.0, 0.0));
                    forkForward = forkForward.add(fit.forward());
                    firstAnimal = slot;
                    animals++;
                }
                if (animals == 0) continue;
                anchor = anchor.scale(1.0 / animals);
                // A lone animal in a row has its knot shifted sideways by TeamFormation.lane for
                // its slot.
                if (animals == 1)
                    anchor = anchor.add(fits[firstAnimal].side().scale(TeamFormation.lane(widths, firstAnimal)));
                Vec3 fitForward = forkForward.multiply(1.0, 0.0, 1.0).normalize();
                // If the forward vectors cancel or are vertical, the normalized sum is zero and
                // the pole facing is used instead.
                if (fitForward.lengthSqr() == 0.0) fitForward = facing;
                Vec3 knot = anchor.subtract(fitForward.scale(0.17));
                double span = lastKnot.distanceTo(knot);
                // Knots closer than 0.02 get no lead. Sag is 3.5% of the span, capped at 0.09, so
                // a 2-block span sags 0.07.
                if (span > 0.02) {
                    drawLead(rope, pose, light, lastKnot, knot, UP,
                            Math.min(0.09, span * 0.035));
                }
                box(rope, pose, light, knot, fitForward.scale(0.053),
                        fitForward.cross(UP).scale(0.043), UP.scale(0.040));
                lastKnot = knot;
                tuggingPoint[firstFork / 2] = knot;
                // frontFork ends as the first slot of the last row that had a knot, which bounds
                // how far the reins walk.
                frontFork = firstFork;
            }

            VertexConsumer leather = buffers.getBuffer(LEATHER);
            for (int slot = 0; slot < fits.length; slot++) {
                AnimalFit fit = fits[slot];
                if (fit == null) continue;
                Vec3 tug = tuggingPoint[slot / 2];
                // inside is the side of the animal, along fit.side, on which its tugging point
                // lies, so the trace leaves the collar foot facing it.
                int inside = tug.subtract(fit.bodyOrigin()).dot(fit.side()) < 0.0 ? -1 : 1;
                drawLargeArch(leather, pose, light, fit);
                thinStrap(leather, pose, light, archAnchor(fit, inside), tug, 0.015);
            }

            drawThinReins(leather, pose, light, fits, single, leftHand, rightHand,
                    side, frontFork);
        }

        /**
         * Collar foot on side ±1, at the arch's full half width; archGuide uses crown height at
         * 55% of that width.
         */
        private static Vec3 archAnchor(AnimalFit fit, int side) {
            return fit.archPoint(fit.arch().foot(), side * fit.arch().halfWidth());
        }

        private static Vec3 archGuide(AnimalFit fit, int side) {
            return fit.archPoint(fit.arch().crown(), side * fit.arch().halfWidth() * 0.55);
        }

        /**
         * Sweeps a rectangular tube through six points: left foot, left shoulder, crown left,
         * crown right, right shoulder, right foot. The tube is ±radius wide in the arch plane and
         * ±depth thick along the animal's forward. Tangents are central differences, one-sided at
         * the ends. Depth is clamp(size × 0.086, 0.039, 0.135), so a size-1 arch is 0.086 deep.
         */
        private static void drawLargeArch(VertexConsumer buffer, PoseStack.Pose pose, int light,
                AnimalFit fit) {
            ArchFit arch = fit.arch();
            double halfWidth = arch.halfWidth();
            double depth = Math.clamp(arch.size() * 0.086, 0.039, 0.135);
            double radius = arch.radius();
            Vec3[] points = {
                    archAnchor(fit, -1),
                    fit.archPoint(arch.shoulder(), -halfWidth),
                    fit.archPoint(arch.crown(), -halfWidth * 0.58),
                    fit.archPoint(arch.crown(), halfWidth * 0.58),
                    fit.archPoint(arch.shoulder(), halfWidth),
                    archAnchor(fit, 1)
            };
            Vec3 lastSide = null;
            for (int i = 0; i < points.length; i++) {
                Vec3 point = points[i];
                Vec3 tangent = points[Math.min(i + 1, points.length - 1)]
                        .subtract(points[Math.max(0, i - 1)]).normalize();
                Vec3 side = tangent.cross(fit.forward()).normalize().scale(radius);
                if (i > 0) {
                    Vec3 front = fit.forward().scale(depth);
                    Vec3 lastPoint = points[i - 1];
                    // The four quads per segment cover the two faces along the arch's side
                    // direction and the two along the animal's forward, each reusing the previous
                    // point's side vector so joints meet.
                    quad(buffer, pose, light, lastPoint.add(lastSide).subtract(front),
                            point.add(side).subtract(front), point.add(side).add(front),
                            lastPoint.add(lastSide).add(front));
                    quad(buffer, pose, light, lastPoint.subtract(lastSide).add(front),
                            point.subtract(side).add(front), point.subtract(side).subtract(front),
                            lastPoint.subtract(lastSide).subtract(front));
                    quad(buffer, pose, light, lastPoint.subtract(lastSide).subtract(front),
                            point.subtract(side).subtract(front), point.add(side).subtract(front),
                            lastPoint.add(lastSide).subtract(front));
                    quad(buffer, pose, light, lastPoint.add(lastSide).add(front),
                            point.add(side).add(front), point.subtract(side).add(front),
                            lastPoint.subtract(lastSide).add(front));
                }
                lastSide = side;
            }
        }

        /**
         * Draws one rein per side, from a hand through each row's collar guide up to frontFork.
         * With a single hand, the two reins start 0.016 apart along facingSide so both stay
         * visible. The left rein (side −1) follows slot 0 of each row and the right rein slot 1,
         * falling back to the row's first slot; each aims at the animal's opposite guide.
         */
        private static void drawThinReins(VertexConsumer leather, PoseStack.Pose pose, int light,
                AnimalFit[] fits, Vec3 single, Vec3 leftHand, Vec3 rightHand,
                Vec3 facingSide, int frontFork) {
            if (leftHand == null && single == null) return;
            for (int side = -1; side <= 1; side += 2) {
                int column = side < 0 ? 0 : 1;
                int animalSide = -side;
                Vec3 previous = leftHand == null ? single.add(facingSide.scale(side * 0.016))
                        : side < 0 ? leftHand : rightHand;
                for (int firstFork = 0; firstFork <= frontFork; firstFork += 2) {
                    AnimalFit fit = firstFork + column < fits.length ? fits[firstFork + column]
                            : null;
                    if (fit == null) fit = fits[firstFork];
                    if (fit == null) continue;
                    Vec3 point = archGuide(fit, animalSide);
                    thinStrap(leather, pose, light, previous, point, 0.010);
                    previous = point;
                }
            }
        }

        /**
         * A strap made of two straight pieces, with the midpoint dropped by 2% of the length (at
         * most 0.035); a 1.5-block strap sags 0.03. The cross-section is ±width across and ±0.004
         * thick.
         */
        private static void thinStrap(VertexConsumer leather, PoseStack.Pose pose, int light,
                Vec3 start, Vec3 end, double width) {
            Vec3 span = end.subtract(start).normalize();
            Vec3 across = UP.cross(span);
            // A vertical strap makes UP × span degenerate, so the x axis stands in as the across
            // direction.
            if (across.lengthSqr() < 1.0E-6) across = new Vec3(1, 0, 0);
            across = across.normalize().scale(width);
            Vec3 vertical = span.cross(across).normalize().scale(0.004);
            Vec3 middle = start.lerp(end, 0.5)
                    .subtract(0.0, Math.min(0.035, start.distanceTo(end) * 0.020), 0.0);
            rectangularStrip(leather, pose, light, start, middle, across, vertical);
            rectangularStrip(leather, pose, light, middle, end, across, vertical);
        }

        /**
         * Estimates a player's hand position in world space; side is +1 for the right hand. When
         * the camera is this player in first person, the hand is taken from the camera: 0.76
         * forward, 0.48 sideways, 0.36 down. Otherwise it is taken from the interpolated body yaw
         * and the eye, projected out of any sub-level: 0.20 forward, 0.31 sideways, 0.72 down.
         */
        private static Vec3 reinsHand(Player player, float partialTick, InteractionHand hand) {
            Minecraft minecraft = Minecraft.getInstance();
            int rightSide = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
            int side = hand == InteractionHand.MAIN_HAND ? rightSide : -rightSide;
            Camera camera = minecraft.gameRenderer.getMainCamera();
            if (camera.getEntity() == player && minecraft.options.getCameraType().isFirstPerson()) {
                Vec3 forward = Vec3.directionFromRotation(camera.getXRot(), camera.getYRot());
                // The horizontal look direction crossed with UP points to the player's right:
                // facing +z gives −x.
                Vec3 right = Vec3.directionFromRotation(0.0F, camera.getYRot()).cross(UP);
                Vec3 up = right.cross(forward);
                return camera.getPosition().add(forward.scale(0.76))
                        .add(right.scale(0.48 * side)).subtract(up.scale(0.36));
            }
            Vec3 forward = Vec3.directionFromRotation(
                    0.0F, Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot));
            Vec3 right = forward.cross(UP);
            Vec3 eye = Sable.HELPER.projectOutOfSubLevel(player.level(), player.getEyePosition(partialTick));
            return eye.add(forward.scale(0.20)).add(right.scale(0.31 * side))
                    .subtract(0.0, 0.72, 0.0);
        }

        /**
         * Draws the crossbeam 0.90 behind the mount center with half length (width − 1) / 2 +
         * 0.37, so 0.37 for one block and 1.37 for three. End blocks sit 0.061 in from each end.
         * Each block in the row adds a pair of small sleeves above and below the beam at its own
         * lateral offset.
         */
        private static void drawMount(MultiBufferSource buffers, PoseStack.Pose pose, int light,
                Vec3 center, Vec3 forward, Vec3 side, int width) {
            double reach = (width - 1) * 0.5 + 0.37;
            Vec3 beamCenter = center.subtract(forward.scale(0.90));
            VertexConsumer frame = buffers.getBuffer(DARK_WOOD);
            box(frame, pose, light, beamCenter, side.scale(reach), forward.scale(0.105),
                    UP.scale(0.181));
            for (int end = -1; end <= 1; end += 2)
                box(frame, pose, light, beamCenter.add(side.scale(end * (reach - 0.061))),
                        side.scale(0.044), forward.scale(0.114), UP.scale(0.193));
            for (int i = 0; i < width; i++) {
                Vec3 sleevePoint = beamCenter.add(forward.scale(0.11))
                        .add(side.scale(i - (width - 1) * 0.5));
                box(frame, pose, light, sleevePoint.add(0.0, 0.112, 0.0), side.scale(0.032),
                        forward.scale(0.019), UP.scale(0.030));
                box(frame, pose, light, sleevePoint.add(0.0, -0.112, 0.0), side.scale(0.032),
                        forward.scale(0.019), UP.scale(0.030));
            }
        }

        /**
         * Three nested boxes, dark, light, dark, build the coupling socket at decreasing depth
         * behind the socket point.
         */
        private static void drawSocket(MultiBufferSource buffers, PoseStack.Pose pose, int light,
                Vec3 socket, Vec3 forward, Vec3 side) {
            box(buffers.getBuffer(DARK_WOOD), pose, light, socket.subtract(forward.scale(0.092)),
                    forward.scale(0.061), side.scale(0.111), UP.scale(0.088));
            box(buffers.getBuffer(WOOD), pose, light, socket.subtract(forward.scale(0.021)),
                    forward.scale(0.022), side.scale(0.129), UP.scale(0.106));
            box(buffers.getBuffer(DARK_WOOD), pose, light, socket, forward.scale(0.026),
                    side.scale(0.058), UP.scale(0.063));
        }

        /**
         * Draws a crossbar at center across the animal, then two shafts. Each shaft runs from
         * beside the socket through bed, rear, bend and tip, with half widths scaled by animal
         * size, plus a sleeve at the bend. flip is −1 when the cart's side and the animal's side
         * point opposite ways, so each shaft starts on the same side it ends.
         */
        private static void drawShafts(MultiBufferSource buffers, PoseStack.Pose pose, int light,
                Vec3 socket, Vec3 center, Vec3 forward, Vec3 worldSide, AnimalFit fit) {
            double width = fit.packs() ? 0.63 : 0.46;
            double flip = worldSide.dot(fit.side()) < 0.0 ? -1.0 : 1.0;
            double animalSize = fit.shape().size();
            Vec3 spread = fit.side().scale(width * fit.shape().width());
            beam(buffers.getBuffer(DARK_WOOD), pose, light, center.subtract(spread),
                    center.add(spread), 0.043 * animalSize);
            for (int sign = -1; sign <= 1; sign += 2) {
                Vec3 base = socket.subtract(forward.scale(0.055))
                        .add(worldSide.scale(sign * 0.083 * flip));
                Vec3 bed = center.add(spread.scale(sign));
                Vec3 rear = fit.point(fit.packs() ? -0.10 : -0.42, 0.91, sign * width);
                Vec3 bend = fit.point(0.16, 0.94, sign * width);
                Vec3 tip = shaftTip(fit, sign);
                drawRail(buffers.getBuffer(DARK_WOOD), pose, light,
                        new Vec3[] { base, bed, rear, bend, tip },
                        new double[] { 0.061, 0.056 * animalSize, 0.053 * animalSize,
                                0.048 * animalSize, 0.041 * animalSize });
                Vec3 sleeve = fit.forward().scale(0.050 * animalSize);
                beam(buffers.getBuffer(WOOD), pose, light, bend.subtract(sleeve),
                        bend.add(sleeve), 0.056 * animalSize);
            }
        }

        /**
         * The strap from the right collar foot in single-animal mode ends here, so it meets the
         * right shaft tip.
         */
        private static Vec3 shaftTip(AnimalFit fit, int side) {
            return fit.point(0.31, 0.95, side * (fit.packs() ? 0.63 : 0.46));
        }

        /**
         * Sweeps a square cross-section through points, mitred at each joint by the bisector of
         * the incoming and outgoing directions, with caps at both ends. At the first point the
         * incoming vector normalizes to zero, so the outgoing direction is used. points must hold
         * at least one entry.
         */
        private static void drawRail(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3[] points, double[] halfWidths) {
            Vec3[] last = null;
            for (int i = 0; i < points.length; i++) {
                Vec3 point = points[i];
                Vec3 before = point.subtract(points[Math.max(0, i - 1)]).normalize();
                Vec3 after = points[Math.min(points.length - 1, i + 1)].subtract(point).normalize();
                Vec3 axis = before.add(after);
                // A reversal makes the two directions cancel; the outgoing direction is used then.
                Vec3 axisDirection = axis.lengthSqr() < 1.0E-6 ? after : axis.normalize();
                Vec3[] corners = beamCorners(point, axisDirection, halfWidths[i]);
                if (last == null) {
                    quad(buffer, pose, light, corners[0], corners[1], corners[2], corners[3]);
                } else {
                    // Corners keep a fixed order around the axis, so side k joins to side k of the
                    // previous cross-section.
                    for (int side = 0; side < 4; side++) {
                        int next = (side + 1) % 4;
                        quad(buffer, pose, light, last[side], corners[side],
                                corners[next], last[next]);
                    }
                }
                last = corners;
            }
            quad(buffer, pose, light, last[3], last[2], last[1], last[0]);
        }

        /**
         * Builds a square around the axis, switching the reference to x when the axis is within
         * about 14° of vertical so the cross product stays valid. The corners run +r+u, +r−u,
         * −r−u, −r+u.
         */
        private static Vec3[] beamCorners(Vec3 point, Vec3 axis, double halfWidth) {
            Vec3 reference = Math.abs(axis.y) > 0.97 ? new Vec3(1, 0, 0) : UP;
            Vec3 right = reference.cross(axis).normalize().scale(halfWidth);
            Vec3 up = axis.cross(right).normalize().scale(halfWidth);
            return new Vec3[] {
                    point.add(right).add(up), point.add(right).subtract(up),
                    point.subtract(right).subtract(up), point.subtract(right).add(up) };
        }

        /**
         * The pole starts 0.035 behind the socket and tapers from 0.073 to 0.033. A dark collar
         * covers the first 8.5% and a dark cap the last 4.5%.
         */
        private static void drawPole(MultiBufferSource buffers, PoseStack.Pose pose, int light,
                Vec3 socket, Vec3 tip) {
            Vec3 neck = socket.subtract(tip.subtract(socket).normalize().scale(0.035));
            taperedBeam(buffers.getBuffer(WOOD), pose, light, neck, tip, 0.073, 0.033);
            beam(buffers.getBuffer(DARK_WOOD), pose, light, neck, neck.lerp(tip, 0.085), 0.081);
            beam(buffers.getBuffer(DARK_WOOD), pose, light, tip.lerp(neck, 0.045), tip, 0.042);
        }

        /**
         * A cuboid with half-extents axis, right and up: the four long faces from rectangularStrip
         * plus two end caps.
         */
        private static void box(VertexConsumer buffer, PoseStack.Pose pose, int light, Vec3 center,
                Vec3 axis, Vec3 right, Vec3 up) {
            Vec3 start = center.subtract(axis), end = center.add(axis);
            rectangularStrip(buffer, pose, light, start, end, right, up);
            ribbon(buffer, pose, light, start.subtract(up), start.add(up), right);
            ribbon(buffer, pose, light, end.add(up), end.subtract(up), right);
        }

        private static void taperedBeam(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 start, Vec3 end, double startWidth, double endWidth) {
            drawRail(buffer, pose, light, new Vec3[] { start, end },
                    new double[] { startWidth, endWidth });
        }

        /**
         * Collar measurements in blocks: forward offset (along), half width, foot, shoulder and
         * crown heights, and a size. radius() is clamp(size × 0.032, 0.014, 0.048), so size 1
         * gives 0.032.
         */
        private record ArchFit(double along, double halfWidth, double foot, double shoulder,
                double crown, double size) {
            double radius() {
                return radius(size);
            }

            private static double radius(double size) {
                return Math.clamp(size * 0.032, 0.014, 0.048);
            }

            /**
             * Converts model-pixel measurements to blocks. At scale 1 with pixel width 10, foot
             * 13, shoulder 23 and along 1, this gives size 1.0, tube 0.032, half width 0.3445,
             * foot 1.125, shoulder 1.4695 and crown 1.4951. A pack adds 3 pixels of width on each
             * side.
             */
            static ArchFit horse(double entityScale, double pixelWidth, double foot, double shoulder,
                    double along, boolean packs) {
                double model = entityScale / 16.0;
                double size = pixelWidth * model / 0.625;
                double tube = radius(size);
                return new ArchFit(along * model,
                        (pixelWidth / 2.0 + (packs ? 3 : 0)) * model + tube,
                        (foot + shoulder) * 0.5 * model, shoulder * model + tube,
                        shoulder * model + 1.8 * tube, size);
            }

            /**
             * Selects pixel measurements by entity path; any other path uses the default set.
             */
            static ArchFit icyHorse(String id, double entityScale, boolean packs) {
                return switch (id) {
                    case "arabian_horse", "morgan_horse" ->
                            horse(entityScale, 8.0, 13.0, 23.0, 2.0, packs);
                    case "belgian_horse" -> horse(entityScale, 13.0, 16.0, 28.0, 0.0, packs);
                    case "clydesdale_horse", "percheron_horse" ->
                            horse(entityScale, 12.0, 16.0, 28.0, 0.0, packs);
                    case "shire_horse" -> horse(entityScale, 12.0, 19.0, 31.0, 0.0, packs);
                    case "friesian_horse" -> horse(entityScale, 10.0, 15.0, 25.0, 1.0, packs);
                    case "haflinger_horse" -> horse(entityScale, 10.0, 12.0, 22.0, 3.0, packs);
                    case "icelandic_horse" -> horse(entityScale, 8.0, 11.0, 20.0, 2.0, packs);
                    default -> horse(entityScale, 10.0, 13.0, 23.0, 1.0, packs);
                };
            }
        }

        /**
         * An animal's frame in hitch-local coordinates: origin, unit forward, side pointing to the
         * animal's left, and up, plus its shape, collar and pack state. point() takes fractions of
         * the shape; archPoint() takes block offsets.
         */
        private record AnimalFit(Vec3 bodyOrigin, Vec3 forward, Vec3 side, Vec3 up,
                DraftAnimals.Fit shape, ArchFit arch, boolean packs) {
            /**
             * Computes the animal's frame from interpolated body yaw. Entities in the "tfc"
             * namespace whose renderer implements AnimalRenderScale are measured by applying that
             * scaling to an empty PoseStack; m00 is read as a uniform scale. Wolves and the listed
             * types use hard-coded measurements and a backward origin shift; any other animal uses
             * DraftAnimals.fit, and its collar is scaled by the rendered scale.
             */
            static AnimalFit of(Mob animal, float partialTick, Pose3dc pose, Vec3 blockCorner) {
                float bodyYaw = Mth.rotLerp(
                        partialTick, animal.yBodyRotO, animal.yBodyRot);
                Vec3 worldForward = Vec3.directionFromRotation(0.0F, bodyYaw);
                ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(animal.getType());
                boolean tfc = type.getNamespace().equals("tfc");
                double modelSize = animal.getScale();
                double renderedScale = 1.0;
                if (tfc && Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(animal)
                        instanceof AnimalRenderScale renderer) {
                    PoseStack probe = new PoseStack();
                    renderer.harness$scale(animal, probe, partialTick);
                    renderedScale = probe.last().pose().m00();
                }
                double size = modelSize * renderedScale;
                double originOffset = 0.0;
                DraftAnimals.Fit shape;
                double archScale = 1.0;
                if (animal.getType() == EntityType.WOLF || (tfc && type.getPath().equals("dog"))) {
                    shape = measuredFit(size, 0.62, 0.78, 0.425, 0.887, 0.61);
                    originOffset = -0.097 * size;
                } else if (tfc && type.getPath().equals("yak")) {
                    shape = measuredFit(size, 1.20, 1.34, 0.302, 1.699, 1.13);
                    originOffset = -0.025 * size;
                } else if (tfc && type.getPath().equals("cow")) {
                    shape = measuredFit(size, 0.72, 1.15, 0.738, 1.384, 0.94);
                    originOffset = -0.065 * size;
                } else {
                    shape = DraftAnimals.fit(animal);
                    archScale = renderedScale;
                }
                // A chested horse carrying a chest widens the collar and moves the shafts farther
                // out.
                boolean packs = animal instanceof AbstractChestedHorse chested
                        && chested.hasChest();
                ArchFit arch;
                if (type.getNamespace().equals("icys-better-horses") && shape.equine()) {
                    arch = ArchFit.icyHorse(type.getPath(), modelSize, packs);
                } else if (tfc && shape.equine()) {
                    arch = ArchFit.horse(size, 10.0, 11.0, 21.0, 2.0, packs);
                } else {
                    // The default collar spans 0.59, 0.39 or 0.49 of shape width for packs,
                    // equines and others. Foot, shoulder and crown sit at height factors 1.00,
                    // 1.37 and 1.55, and the collar is set 10% of the body length forward.
                    double halfWidth = packs ? 0.59
                            : shape.equine() ? 0.39 : 0.49;
                    arch = new ArchFit(0.100 * shape.length() * archScale,
                            halfWidth * shape.width() * archScale, shape.height(1.00) * archScale,
                            shape.height(1.37) * archScale, shape.height(1.55) * archScale,
                            shape.size() * archScale);
                }
                // The origin shift is applied along world forward before converting into
                // hitch-local coordinates.
                Vec3 bodyOrigin = pose.transformPositionInverse(
                        animal.getPosition(partialTick).add(worldForward.scale(originOffset)))
                        .subtract(blockCorner);
                return new AnimalFit(bodyOrigin,
                        pose.transformNormalInverse(worldForward),
                        pose.transformNormalInverse(
                                new Vec3(worldForward.z, 0.0, -worldForward.x)),
                        pose.transformNormalInverse(UP), shape, arch, packs);
            }

            /**
             * Scales measurements taken at size 1 to the animal's size, always as non-equine.
             */
            private static DraftAnimals.Fit measuredFit(double scale, double length, double width,
                    double legs, double back, double chest) {
                return new DraftAnimals.Fit(length * scale, width * scale,
                        legs * scale, back * scale, chest * scale, false);
            }

            Vec3 point(double along, double height, double out) {
                return bodyOrigin.add(forward.scale(along * shape.length()))
                        .add(up.scale(shape.height(height)))
                        .add(side.scale(out * shape.width()));
            }

            Vec3 archPoint(double height, double out) {
                return bodyOrigin.add(forward.scale(arch.along()))
                        .add(up.scale(height)).add(side.scale(out));
            }
        }

        /**
         * A square beam of the given half width from start to end, oriented with the same
         * near-vertical fallback as beamCorners, with caps at both ends.
         */
        private static void beam(VertexConsumer buffer, PoseStack.Pose pose, int light, Vec3 start,
                Vec3 end, double halfWidth) {
            Vec3 axis = end.subtract(start).normalize();
            Vec3 reference = Math.abs(axis.y) > 0.97 ? new Vec3(1, 0, 0) : UP;
            Vec3 right = reference.cross(axis).normalize().scale(halfWidth);
            Vec3 up = axis.cross(right).normalize().scale(halfWidth);
            rectangularStrip(buffer, pose, light, start, end, right, up);
            ribbon(buffer, pose, light, start.subtract(up), start.add(up), right);
            ribbon(buffer, pose, light, end.add(up), end.subtract(up), right);
        }

        /**
         * A flat rope 0.032 wide and 0.018 thick, drawn as SEGMENTS straight pieces along the
         * parabola from strapPoint.
         */
        private static void drawLead(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 start, Vec3 end, Vec3 up, double sag) {
            Vec3 side = up.cross(end.subtract(start)).normalize().scale(0.016);
            Vec3 thickness = up.scale(0.009);
            Vec3 previous = start;
            for (int i = 1; i <= SEGMENTS; i++) {
                double progress = i / (double) SEGMENTS;
                Vec3 point = strapPoint(start, end, up, sag, progress);
                rectangularStrip(buffer, pose, light, previous, point, side, thickness);
                previous = point;
            }
        }

        /**
         * The drop is 4·sag·p·(1 − p): zero at both ends and the full sag at p = 0.5. With sag
         * 0.07, p = 0.25 drops 0.0525.
         */
        private static Vec3 strapPoint(Vec3 start, Vec3 end, Vec3 up, double sag, double progress) {
            return start.lerp(end, progress).subtract(up.scale(4.0 * sag * progress * (1.0 - progress)));
        }

        /**
         * The four long faces of a box without ends. Reversing the half width on opposite faces
         * flips the normal quad computes, so each opposite pair faces in opposite directions.
         */
        private static void rectangularStrip(VertexConsumer buffer, PoseStack.Pose pose,
                int light, Vec3 start, Vec3 end, Vec3 side, Vec3 thickness) {
            ribbon(buffer, pose, light, start.add(thickness), end.add(thickness), side);
            ribbon(buffer, pose, light, start.subtract(thickness), end.subtract(thickness),
                    side.reverse());
            ribbon(buffer, pose, light, start.add(side), end.add(side), thickness.reverse());
            ribbon(buffer, pose, light, start.subtract(side), end.subtract(side), thickness);
        }

        private static void ribbon(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 start, Vec3 end, Vec3 halfWidth) {
            quad(buffer, pose, light, start.add(halfWidth), start.subtract(halfWidth),
                    end.subtract(halfWidth), end.add(halfWidth));
        }

        /**
         * Takes the normal from the first three vertices. UVs are centered at 17/32 with half
         * spans from the averaged edge lengths, so short pieces sample a small patch instead of
         * stretching the whole texture. A half span of 0.46 keeps u and v within 0.071 to 0.99.
         */
        private static void quad(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 first, Vec3 second, Vec3 third, Vec3 fourth) {
            Vec3 normal = second.subtract(first).cross(third.subtract(first)).normalize();
            float uSpan = uvHalfSpan((first.distanceTo(second) + fourth.distanceTo(third)) * 0.5);
            float vSpan = uvHalfSpan((first.distanceTo(fourth) + second.distanceTo(third)) * 0.5);
            float c = 17 / 32.0F;
            vertex(buffer, pose, light, first, normal, c - uSpan, c - vSpan);
            vertex(buffer, pose, light, second, normal, c + uSpan, c - vSpan);
            vertex(buffer, pose, light, third, normal, c + uSpan, c + vSpan);
            vertex(buffer, pose, light, fourth, normal, c - uSpan, c + vSpan);
        }

        private static float uvHalfSpan(double blocks) {
            // Pieces of 0.04 blocks or less map all four corners to one texel; 0.5 blocks gives a
            // half span of 0.2162, and the cap of 0.46 is reached near 1.02 blocks.
            return (float) Math.clamp((blocks - 0.04) * 0.47, 0.0, 0.46);
        }

        private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int light,
                Vec3 point, Vec3 normal, float u, float v) {
            // Every vertex is white, with no overlay, the block entity's light, and a normal
            // transformed by the pose.
            buffer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                    .setColor(255, 255, 255, 255).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        }
    }

}
