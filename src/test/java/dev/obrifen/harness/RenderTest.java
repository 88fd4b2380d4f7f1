/*
 * Checks what the client draws, using frames recorded through a ClientPacketListener connected to
 * the test game. The frames cover hitch harness pieces for different team sizes, reins in a
 * driver's hands, wheels on axles and as items, and the placement preview on the ground and on a
 * turned cart. Vertex counts are read per render type; LEATHER, DARK_WOOD and HEMP pick out the
 * harness, wheel and rope draws. Config values and held items are changed between client ticks so
 * that each frame shows one case. The last test checks that the mod list opens the mod's
 * configuration screen.
 */
package dev.obrifen.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** Jobs 17 to 20 and 22: what the client draws, and the config screen. */
final class RenderTest {
    /**
     * These render types are matched by texture, so the vertex counts below measure only the
     * pieces drawn with each texture.
     */
    private static final RenderType LEATHER = wood("brown_terracotta");
    private static final RenderType DARK_WOOD = wood("stripped_dark_oak_log");
    private static final RenderType HEMP = RenderType.entityCutoutNoCull(HarnessMod.id("textures/entity/hemp.png"));
    /**
     * The first four spots make two rows of two, the same layout DriveTest uses. The fifth spot is
     * a single place further ahead, centred at x 1.5.
     */
    private static final double[][] SPOTS = {{0.3, -3.0}, {2.7, -3.0}, {0.3, -5.5}, {2.7, -5.5}, {1.5, -8.0}};
    private final TestGame game = new TestGame();
    private final ServerPlayer player = game.player(0, 64, 0);
    /**
     * The shared client is connected at construction, before any test changes the world, and it
     * picks up those changes on each client.tick().
     */
    private final ClientPacketListener client = ClientPacketListener.connect(game.level, player);

    /**
     * Wraps a vanilla block texture in the entity cutout type that the renderers use.
     * HitchStateTest also uses it.
     */
    static RenderType wood(String name) {
        return RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/" + name + ".png"));
    }

    /**
     * Builds a separate game and client for each team size so that the frames do not mix. The
     * driver boards the cart, leads and hitches each horse in turn, and one client tick later the
     * frame is recorded at partial tick 0.5.
     */
    private RecordingBufferSource team(int animals) {
        TestGame fresh = new TestGame();
        ServerPlayer driver = fresh.player(0, 64, 0);
        ClientPacketListener view = ClientPacketListener.connect(fresh.level, driver);
        fresh.ground(20);
        CartRig rig = new CartRig(fresh);
        driver.setPos(rig.world(1.5, 66, 1.0));
        for (int i = 0; i < animals; i++) {
            rig.lead(driver, EntityType.HORSE, SPOTS[i][0], SPOTS[i][1]);
            rig.clickHitch(driver);
        }
        view.tick();
        return view.frame(0.5F);
    }

    @Test
    void theHitchDrawsShaftsForOneAnimalAndAPoleArchesKnotsAndRopesForATeam() {
        RecordingBufferSource one = team(1);
        RecordingBufferSource two = team(2);
        RecordingBufferSource five = team(5);
        // One animal draws leather and no rope. Two animals draw more leather and still no rope.
        // Five animals add rope and draw still more leather.
        assertTrue(one.vertices(LEATHER).size() > 0 && one.vertices(HEMP).isEmpty());
        assertTrue(two.vertices(LEATHER).size() > one.vertices(LEATHER).size() && two.vertices(HEMP).isEmpty());
        assertTrue(five.vertices(HEMP).size() > 0 && five.vertices(LEATHER).size() > two.vertices(LEATHER).size());
        for (RecordingBufferSource frame : List.of(one, two, five)) {
            // Every recorded vertex must have finite coordinates for all three team sizes.
            assertTrue(frame.allVertices().stream().allMatch(v -> Float.isFinite(v.x()) && Float.isFinite(v.y()) && Float.isFinite(v.z())));
        }
    }

    @Test
    void aDriverHoldingALeadGetsReinsToBothHandsOrToTheLeadHand() {
        game.ground(20);
        CartRig rig = new CartRig(game);
        player.setPos(rig.world(1.5, 66, 1.0));
        rig.attachHorse(player, 1.5);
        client.tick();
        // The leather count with no reins held is the baseline for the checks below.
        int bare = client.frame(0.5F).vertices(LEATHER).size();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        // Clicking the hitch from aboard with a lead in hand takes the reins, so reins are now
        // drawn.
        TestGame.click(player, TestGame.hit(rig.hitch.getBlockPos(), Direction.NORTH, 0, 0));
        client.tick();
        var bothHands = client.frame(0.5F).vertices(LEATHER);
        // Filling the off hand with a hitch item moves the reins to the lead hand. The vertex
        // count stays the same, but the vertices sit elsewhere.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(HarnessMod.HITCH_ITEM.get()));
        client.tick();
        var leadHand = client.frame(0.5F).vertices(LEATHER);
        assertTrue(bothHands.size() > bare);
        assertEquals(bothHands.size(), leadHand.size());
        assertNotEquals(bothHands, leadHand);

        // With the last argument false, the driver's lead is hidden. With true, it is not.
        assertTrue(HarnessClient.hidesDrivingLead(client.player, new ItemStack(Items.LEAD), false));
        assertFalse(HarnessClient.hidesDrivingLead(client.player, new ItemStack(Items.LEAD), true));
    }

    @Test
    void anotherPlayerDrivingFromTheGroundHidesTheirLeadButAnOffHandLeadShows() {
        game.ground(20);
        CartRig rig = new CartRig(game);
        rig.attachHorse(player, 1.5);
        ServerPlayer other = game.player("Alex", 4.0, 64, -1.0);
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        // A second player on the ground takes the reins with a lead, and the client sees that
        // player as the driver.
        TestGame.click(other, TestGame.hit(rig.hitch.getBlockPos(), Direction.NORTH, 0, 0));
        client.tick();
        Player seen = client.level.getPlayerByUUID(other.getUUID());
        assertTrue(HarnessClient.hidesDrivingLead(seen, new ItemStack(Items.LEAD), false));

        other.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // After the lead moves to the off hand, the check with true reports it as shown.
        other.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.LEAD));
        client.tick();
        assertFalse(HarnessClient.hidesDrivingLead(seen, new ItemStack(Items.LEAD), true));
    }

    @Test
    void wheelsDrawEightOrTwelveSidedOnAxlesAndAsItems() {
        game.ground(8);
        BlockPos axle = new BlockPos(0, 64, 0);
        game.level.setBlock(axle, CartWheels.AXLE.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), 3);
        CartAxleEntity entity = (CartAxleEntity) game.level.getBlockEntity(axle);
        for (CartWheels.Wheel wheel : CartWheels.Wheel.values()) {
            // Puts each wheel type on the axle in turn. One tick later the client has the new
            // wheel.
            entity.replaceWheel(new ItemStack(wheel.item.get()), true);
            client.tick();
            // BLOCKY_WHEELS is read when the frame is drawn: true gives 8 sides of 20 vertices,
            // and false gives 12 sides of 20 vertices.
            HarnessConfig.BLOCKY_WHEELS.set(true);
            assertEquals(8 * 20, client.frame(0).vertices(DARK_WOOD).size(), wheel.name());
            HarnessConfig.BLOCKY_WHEELS.set(false);
            RecordingBufferSource frame = client.frame(0);
            assertEquals(12 * 20, frame.vertices(DARK_WOOD).size(), wheel.name());
            // An iron-rim render type appears in the frame exactly when the wheel's rimThickness
            // is positive.
            assertEquals(wheel.rimThickness > 0, frame.renderTypes().stream().anyMatch(type -> type.toString().contains("iron_rim")));

            RecordingBufferSource item = new RecordingBufferSource();
            // The item renderer draws the same 12-sided wheel into a separate buffer, in the GUI
            // context.
            Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(wheel.item.get()), ItemDisplayContext.GUI,
                    ClientPacketListener.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, new PoseStack(), item, client.level, 0);
            assertEquals(12 * 20, item.vertices(DARK_WOOD).size());
        }
    }

    @Test
    void thePlacementPreviewShowsWhetherTheBlockFitsAndItsMountGrid() {
        game.ground(8);
        BlockPos wall = new BlockPos(0, 65, 3);
        game.level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(HarnessMod.HITCH_ITEM.get()));
        client.tick();
        var hitchLines = client.frame(0).vertices(RenderType.lines());
        // 24 line vertices outline the block, and 4 more draw the hitch's mount grid.
        assertEquals(24 + 4, hitchLines.size());
        // The colour of the first vertex shows that the hitch fits here. It is compared with the
        // colour the axle preview gets when blocked.
        assertEquals(List.of(56, 242, 198), List.of(hitchLines.getFirst().r(), hitchLines.getFirst().g(), hitchLines.getFirst().b()));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CartWheels.AXLE_ITEM.get()));
        // A camel spawned in the axle's spot makes the axle not fit, which changes the preview
        // colour.
        game.spawn(EntityType.CAMEL, 0.5, 64, 2.2);
        client.tick();
        var axleLines = client.frame(0).vertices(RenderType.lines());
        // The axle preview draws the same 24-vertex outline plus 8 grid vertices.
        assertEquals(24 + 8, axleLines.size());
        assertEquals(List.of(255, 71, 56), List.of(axleLines.getFirst().r(), axleLines.getFirst().g(), axleLines.getFirst().b()));
    }

    @Test
    void thePreviewOnACartPlankLiesOnThePlankInTheWorldAtTheAimedCell() {
        game.ground(20);
        CartRig rig = new CartRig(game, 4, true, false);
        // The cart is turned a quarter turn about Y and moved by (6, 0, 4), so plot and world
        // coordinates differ on every axis.
        rig.cart.logicalPose().orientation().rotationY(Math.PI / 2);
        rig.cart.logicalPose().position().add(6, 0, 4);
        client.tick();
        BlockPos plank = rig.plot(1, 65, 3);
        // The aim point lies on the south face of the plank, where plot z is 4, offset a third of
        // a block from the face centre in x and y. This is the same spot as the later hit(plank,
        // SOUTH, 1/3, 1/3).
        Vec3 aim = rig.world(1.5 + 1.0 / 3, 65.5 + 1.0 / 3, 4.0);
        // The player stands 2.5 blocks out from the aim point along the cart's local +z, in front
        // of that face.
        Vec3 stand = aim.add(rig.cart.logicalPose().transformNormal(new Vec3(0, 0, 2.5)));
        player.setPos(stand.x, 64, stand.z);
        TestGame.look(player, aim);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CartWheels.AXLE_ITEM.get()));
        client.tick();
        var lines = client.frame(1).vertices(RenderType.lines());
        assertEquals(24 + 8, lines.size());
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Line vertices are recorded relative to the camera, so adding the camera position gives
        // world points.
        List<Vec3> drawn = lines.stream().map(v -> new Vec3(v.x(), v.y(), v.z()).add(camera)).toList();
        Vec3 plankCentre = rig.cart.logicalPose().transformPosition(Vec3.atCenterOf(plank));
        // Every preview point must lie within 2 blocks of the plank's centre in the world. That
        // holds only if the preview follows the cart's rotation and offset.
        assertTrue(drawn.stream().allMatch(point -> point.distanceTo(plankCentre) < 2.0));

        TestGame.use(player, new ItemStack(CartWheels.AXLE_ITEM.get()), TestGame.hit(plank, Direction.SOUTH, 1.0 / 3, 1.0 / 3));
        BlockPos placed = plank.relative(Direction.SOUTH);
        // The mount point is the centre of the placed axle's shape bounds, in plot coordinates.
        Vec3 mount = Vec3.atLowerCornerOf(placed).add(game.level.getBlockState(placed).getShape(game.level, placed).bounds().getCenter());
        // The first 24 vertices are the outline box. Their average is the box's centre, which must
        // match the placed axle's mount in world space to within 0.02.
        Vec3 outline = drawn.subList(0, 24).stream().reduce(Vec3.ZERO, Vec3::add).scale(1.0 / 24);
        assertEquals(0.0, outline.distanceTo(rig.cart.logicalPose().transformPosition(mount)), 0.02);
    }

    @Test
    void theModListOpensTheModsConfigurationScreen() {
        var container = ModList.get().getModContainerById(HarnessMod.ID).orElseThrow();
        // The container's config screen factory must produce a ConfigurationScreen that belongs to
        // this same container.
        var screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        assertSame(container, assertInstanceOf(ConfigurationScreen.class, screen).getContainer());
    }
}
