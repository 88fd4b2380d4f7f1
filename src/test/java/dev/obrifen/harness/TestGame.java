/*
 * Gives the tests a loaded game and a server level to act in. A test builds it, optionally lays
 * ground, places players and mobs, fakes right clicks through a player's game mode, runs ticks,
 * then reads back dropped items and the player's last chat message.
 */
package dev.obrifen.harness;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** The host's part for the tests: a loaded game, a flat server level, players and their clicks. */
final class TestGame {
    final ServerLevel level = new ServerLevel();

    TestGame() {
        this(Set.of());
    }

    /** The game with other mods installed beside this one. */
    TestGame(Set<String> mods) {
        ModLoader.load(Dist.CLIENT, mods);
    }

    /** Stone at y 63 from -r to r, so the ground's top is y 64. */
    TestGame ground(int radius) {
        for (int x = -radius; x <= radius; x++) {
            // Flags 3 ask for neighbour updates and a send to clients; radius 12 covers a 25 by 25
            // square.
            for (int z = -radius; z <= radius; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        }
        return this;
    }

    ServerPlayer player(double x, double y, double z) {
        // Every player made without a name is called Steve.
        return player("Steve", x, y, z);
    }

    ServerPlayer player(String name, double x, double y, double z) {
        var player = new ServerPlayer(level, name);
        // Yaw and pitch 0 face the player level toward +z.
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(player);
        return player;
    }

    <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A right click on the face of a block, at a point of that face given in block units. */
    static BlockHitResult hit(BlockPos pos, Direction face, double u, double v) {
        // For (1, 65, 1) and UP the centre is (1.5, 66, 1.5), the middle of the top face, and u
        // then moves along x and v along z. On a side face u runs toward the face's
        // counter-clockwise neighbour, so on NORTH u moves toward -x, and v moves up.
        Vec3 center = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        Vec3 side = face.getAxis().isHorizontal() ? Vec3.atLowerCornerOf(face.getCounterClockWise().getNormal()) : new Vec3(1, 0, 0);
        Vec3 up = face.getAxis().isHorizontal() ? new Vec3(0, 1, 0) : new Vec3(0, 0, 1);
        return new BlockHitResult(center.add(side.scale(u)).add(up.scale(v)), face, pos, false);
    }

    /** Turns the player's eyes to the point. */
    static void look(ServerPlayer player, Vec3 target) {
        Vec3 to = target.subtract(player.getEyePosition());
        // Yaw 0 looks toward +z and 90 toward -x, hence atan2(-x, z); pitch is positive looking
        // down, so a target 1 up and 1 ahead gives -45.
        player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, to.horizontalDistance())));
    }

    static InteractionResult click(ServerPlayer player, BlockHitResult hit) {
        return player.gameMode.rightClickBlock(hit);
    }

    static InteractionResult use(ServerPlayer player, ItemStack stack, BlockHitResult hit) {
        // The stack replaces whatever sat in the selected hotbar slot.
        player.getInventory().items.set(player.getInventory().selected, stack);
        return click(player, hit);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }

    List<ItemStack> drops() {
        // The box spans ±3e7 across and y -100 to 400, so it gathers item entities from about the
        // whole level.
        return level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(-3.0E7, -100, -3.0E7, 3.0E7, 400, 3.0E7))
                .stream().map(ItemEntity::getItem).toList();
    }

    static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.messages();
        return messages.isEmpty() ? null : messages.getLast().getString();
    }
}
