/*
 * Registers the hitch block, its block item and its block entity type through deferred registers.
 * It then connects mod-bus and game-bus listeners that pass animal attachment, rein control,
 * cart-block recovery and animal control to the hitch, Controls and wheel classes. The constructor
 * runs once at load. It registers the client and server configs, maps old block and item ids onto
 * the hitch or the vanilla lead, and attaches each deferred register to the mod bus. The offroad
 * tire-component listener is added only when CartWheels reports that mod as loaded.
 */
package dev.obrifen.harness;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(HarnessMod.ID)
public final class HarnessMod {
    public static final String ID = "aeronautics_harness";
    static final String ANIMAL = "Animal";
    static final String HITCH_ID = "Hitch";
    static final String LINK = ID + ":link";
    static final String PLOT = "Plot";
    static final String POSITION = "Position";
    static final String DIMENSION = "Dimension";

    static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);

    /**
     * strength(2.0F) sets both the hardness and the blast resistance of the hitch.
     */
    static final DeferredBlock<HitchBlock> HITCH = BLOCKS.register("hitch", () -> new HitchBlock(BlockBehaviour.Properties.of().strength(2.0F)));

    /**
     * The type is valid only for the hitch block, and build(null) gives it no data-fixer type.
     */
    static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HitchEntity>> HITCH_ENTITY = BLOCK_ENTITIES.register("hitch", () ->
            BlockEntityType.Builder.of(HitchEntity::new, HITCH.get()).build(null));

    /**
     * The item takes the block's id, so it is aeronautics_harness:hitch as well.
     */
    static final DeferredItem<BlockItem> HITCH_ITEM = ITEMS.registerSimpleBlockItem(HITCH);

    /**
     * Entity-type tag aeronautics_harness:draft_animals. Its members come from data packs, not
     * from this code.
     */
    static final TagKey<EntityType<?>> DRAFT_ANIMALS = TagKey.create(Registries.ENTITY_TYPE, id("draft_animals"));

    public HarnessMod(IEventBus bus) {
        var config = ModLoadingContext.get().getActiveContainer();
        config.registerConfig(ModConfig.Type.CLIENT, HarnessConfig.CLIENT_SPEC);
        config.registerConfig(ModConfig.Type.SERVER, HarnessConfig.SERVER_SPEC);

        // Old rope_hitch and rigid_hitch block ids are remapped to hitch, so blocks saved under
        // those ids load as the single hitch.
        BLOCKS.addAlias(id("rope_hitch"), id("hitch"));
        BLOCKS.addAlias(id("rigid_hitch"), id("hitch"));
        BLOCKS.register(bus);

        // The old harness and reins item ids resolve to the vanilla lead, and the old hitch
        // variants resolve to the hitch item.
        ITEMS.addAlias(id("harness"), ResourceLocation.withDefaultNamespace("lead"));
        ITEMS.addAlias(id("reins"), ResourceLocation.withDefaultNamespace("lead"));
        ITEMS.addAlias(id("rope_hitch"), id("hitch"));
        ITEMS.addAlias(id("rigid_hitch"), id("hitch"));
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        // Wheel and axle registration is handed to CartWheels. Its OFFROAD_LOADED flag decides
        // whether wheel items get offroad tire components.
        CartWheels.register();
        if (CartWheels.OFFROAD_LOADED) bus.addListener(OffroadWheels::addComponents);
        bus.addListener(Controls::register);
        bus.addListener(HarnessMod::addCreativeSection);
        // Game-bus listeners for interaction, rein taking, recovery from cart blocks, animals
        // leaving and per-tick control, all static methods on other classes.
        NeoForge.EVENT_BUS.addListener(HitchEntity::interactWithAnimal);
        NeoForge.EVENT_BUS.addListener(Controls::takeReinsFromItem);
        NeoForge.EVENT_BUS.addListener(Controls::takeReinsFromCartBlock);
        NeoForge.EVENT_BUS.addListener(HitchBlock::recoverFromCartBlock);
        NeoForge.EVENT_BUS.addListener(HitchEntity::animalLeaves);
        NeoForge.EVENT_BUS.addListener(HitchEntity::controlAnimal);
    }

    /**
     * Runs on common setup and defers its work to the main thread with enqueueWork. The work
     * builds an animal_harness SimulatedRegistrate section and adds the hitch, the axle item and
     * every wheel item to it as extra items.
     */
    private static void addCreativeSection(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            var section = new SimulatedRegistrate(id("animal_harness"), ID);
            section.addExtraItem(HITCH_ITEM.getId());
            section.addExtraItem(CartWheels.AXLE_ITEM.getId());
            for (var wheel : CartWheels.Wheel.values()) section.addExtraItem(wheel.item.getId());
        });
    }

    /**
     * Builds an id in this mod's namespace; for example, id("hitch") gives
     * aeronautics_harness:hitch.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /**
     * Reads the CONTROLLED flag from the mob's persistent data. getBoolean returns false when the
     * key is absent, so a mob that was never flagged reports false.
     */
    public static boolean isDraftControlled(Mob animal) {
        return animal.getPersistentData().getBoolean(HitchEntity.CONTROLLED);
    }
}
