// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the game's registries, with the vanilla
// entries the mod and its host use, registered by bootstrap().
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    private static final List<Registry<?>> ALL = List.of(BLOCK, ITEM, BLOCK_ENTITY_TYPE, ENTITY_TYPE);

    /** Touching the vanilla holders registers their entries, as the game's bootstrap does. */
    public static void bootstrap() {
        // The game's bootstrap also freezes and validates every registry; this one only loads the
        // holder classes.
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        EntityType.PLAYER.getClass();
    }

    /** Registries in the order the loader fills them: blocks before the items and types that name them. */
    public static List<Registry<?>> all() {
        return ALL;
    }
}
