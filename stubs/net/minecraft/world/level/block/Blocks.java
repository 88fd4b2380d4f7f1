// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod and its host use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    /**
     * Blast resistance here equals hardness; the game gives stone 6.0 and planks 3.0.
     */
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", BlockBehaviour.Properties.of().strength(2.0F));

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), new Block(properties));
    }
}
