// The example: does the host's part of one game. It loads the mod on a server and a client, lays
// flat ground, builds and assembles a cart (planks, a hitch, two axles with wooden wheels), leads a
// horse to it, attaches it, takes the reins, holds the forward key, and prints every 20 ticks where
// the cart and the horse are and what the player was told.
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Runs one scripted drive on a single thread. main builds the world and the cart with use, which
 * turns a hand, a block, a face and a height into a right click aimed at that face's middle. The
 * planks, the hitch and the two axle blocks are collected in cart and assembled into a sub-level.
 * From then on a block is found through onPlot, and a point in the world through the sub-level's
 * logical pose. Two empty-hand clicks on the hitch come in order: the first attaches the led
 * horse, and the second, made from the deck, takes the reins.
 */
public final class DriveExample {
    private static final String MOD = "aeronautics_harness";

    public static void main(String[] args) {
        ModLoader.load(Dist.CLIENT, Set.of());
        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level, "Steve");
        // Yaw 180 faces north (negative z), so the player stands south of the deck, which covers z
        // 0 to 2, and looks toward it.
        player.moveTo(1.5, 64, 4.5, 180.0F, 0.0F);
        level.addFreshEntity(player);
        ClientPacketListener client = ClientPacketListener.connect(level, player);
        for (int x = -30; x <= 30; x++) {
            // The stone floor at y 63 reaches 60 blocks north of the deck, which is the direction
            // the cart is driven.
            for (int z = -60; z <= 10; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        }

        // The deck stands on a scaffold of stone while the player fits the hitch and the axles.
        List<BlockPos> cart = new ArrayList<>();
        for (int x = 0; x <= 2; x++) {
            for (int z = 0; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, 65, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
                cart.add(new BlockPos(x, 65, z));
            }
        }
        // A click on the north face of the middle plank in the north row places the hitch at (1,
        // 65, -1), one of the positions added to cart below.
        use(player, item("hitch"), new BlockPos(1, 65, 0), Direction.NORTH, 0.0);
        // The -0.3 height aims at the lower third of the face, which picks the axle's lower
        // mounting cell; the axle lands in the block west of the plank, at (-1, 65, 1).
        use(player, item("cart_axle"), new BlockPos(0, 65, 1), Direction.WEST, -0.3);
        use(player, item("cart_axle"), new BlockPos(2, 65, 1), Direction.EAST, -0.3);
        // The wheel is fitted by clicking the axle's own outward face, and it is held by the
        // axle's block entity, so it adds no block of its own to cart.
        use(player, item("wooden_wheel"), new BlockPos(-1, 65, 1), Direction.WEST, 0.0);
        use(player, item("wooden_wheel"), new BlockPos(3, 65, 1), Direction.EAST, 0.0);
        cart.addAll(List.of(new BlockPos(1, 65, -1), new BlockPos(-1, 65, 1), new BlockPos(3, 65, 1)));
        for (int x = 0; x <= 2; x++) {
            // The scaffold is not in cart, so it would stay in the level under the deck; it is
            // removed before assembly so the cart rests on its wheels.
            for (int z = 0; z <= 2; z++) level.removeBlock(new BlockPos(x, 64, z), false);
        }
        Horse horse = EntityType.HORSE.create(level);
        // The horse stands four blocks north of the hitch, in front of it and within reach for
        // attaching.
        horse.moveTo(1.5, 64, -4.0, 0.0F, 0.0F);
        level.addFreshEntity(horse);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
        // Right-clicking with a lead in hand puts the horse on the player's lead, and a led animal
        // is what the hitch click attaches.
        player.gameMode.rightClickEntity(horse);

        // Assembled, the cart stands on its one pair of wheels; the harnessed team keeps it level.
        ServerSubLevel subLevel = ((ServerSubLevelContainer) SubLevelContainer.getContainer(level)).assemble(cart);
        BlockPos hitch = onPlot(subLevel, new BlockPos(1, 65, -1));
        use(player, ItemStack.EMPTY, hitch, Direction.NORTH, 0.0);
        for (int tick = 0; tick < 40; tick++) client.tick();
        // Centre of the middle plank, moved into the world by the cart's pose and raised half a
        // block, puts the player on the deck for the second click.
        player.setPos(subLevel.logicalPose().transformPosition(Vec3.atCenterOf(onPlot(subLevel, new BlockPos(1, 65, 1))).add(0, 0.5, 0)));
        use(player, ItemStack.EMPTY, hitch, Direction.NORTH, 0.0);

        // Travel keys count once the client has sent a tick without them.
        client.tick();
        Minecraft.getInstance().options.keyUp.setDown(true);
        // told counts the messages already printed, so each message is printed once: 11 samples at
        // ticks 0, 20 and so on up to 200.
        int told = 0;
        for (int tick = 0; tick <= 200; tick++) {
            client.tick();
            if (tick % 20 != 0) continue;
            Vec3 at = subLevel.logicalPose().transformPosition(Vec3.atCenterOf(onPlot(subLevel, new BlockPos(1, 65, 1))));
            System.out.printf("tick %3d  cart %6.2f %6.2f %6.2f  horse %6.2f %6.2f %6.2f%n", tick, at.x, at.y, at.z,
                    horse.getX(), horse.getY(), horse.getZ());
            List<Component> messages = client.player.messages();
            for (; told < messages.size(); told++) System.out.println("  told: " + messages.get(told).getString());
        }
    }

    private static ItemStack item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MOD, id));
        return new ItemStack(item);
    }

    /** A right click with the stack on a face of the block, at a height from its middle. */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, double height) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 point = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)).add(0, height, 0);
        player.gameMode.rightClickBlock(new BlockHitResult(point, face, pos, false));
    }

    /** Where a block the cart was built from stands in its plot. */
    private static BlockPos onPlot(ServerSubLevel subLevel, BlockPos built) {
        var bounds = subLevel.getPlot().getBoundingBox();
        // Built x -1, the axle column, becomes the plot's minX, and built z -1, the hitch row,
        // becomes minZ; y is kept. For example, with minX 100 and minZ 200, the hitch (1, 65, -1)
        // maps to (102, 65, 200).
        return built.offset(bounds.minX + 1, 0, bounds.minZ + 1);
    }
}
