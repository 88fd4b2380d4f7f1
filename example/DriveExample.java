// The example: does the host's part of a game. It loads the mod on a server and a client, as one
// integrated game does, and prints what the mod registered.
import java.util.Set;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class DriveExample {
    private static final String MOD = "aeronautics_harness";

    public static void main(String[] args) {
        ModContainer mod = ModLoader.load(Dist.CLIENT, Set.of());
        System.out.println("Loaded " + mod.getModId());
        print("blocks", BuiltInRegistries.BLOCK);
        print("items", BuiltInRegistries.ITEM);
        print("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        for (String old : new String[] {"rope_hitch", "rigid_hitch", "harness", "reins"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD, old);
            System.out.println("alias " + id + " -> block " + BuiltInRegistries.BLOCK.getKey(BuiltInRegistries.BLOCK.get(id))
                    + ", item " + BuiltInRegistries.ITEM.getKey(BuiltInRegistries.ITEM.get(id)));
        }
        System.out.println("payloads: " + NetworkRegistry.payloadIds());
        for (SimulatedRegistrate section : SimulatedRegistrate.sections()) {
            System.out.println("creative section " + section.id() + ": " + section.items());
        }
        mod.getConfigs().forEach(config -> config.spec().getValues().forEach(value ->
                System.out.println(config.type() + " config " + value.getPath() + " = " + value.get())));
    }

    private static void print(String what, Registry<?> registry) {
        System.out.println(what + ": " + registry.keySet().stream().filter(id -> id.getNamespace().equals(MOD)).toList());
    }
}
