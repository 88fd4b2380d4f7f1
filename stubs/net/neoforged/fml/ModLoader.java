// The host's loader, standing in for FML's mod loading: reads META-INF/neoforge.mods.toml and the
// mixin config it names, builds the mod bus, constructs the @Mod class, subscribes the
// @EventBusSubscriber classes for this side, loads the config specs and posts the registration and
// setup events in the game's order. It runs once per JVM, as the game loads mods once.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static ModContainer loaded;
    private static Dist loadedDist;

    /** Loads the mod for this side; presentMods are other mods the game has installed. */
    public static synchronized ModContainer load(Dist dist, Set<String> presentMods) {
        if (loaded != null) {
            if (dist != loadedDist) throw new IllegalStateException("Already loaded for " + loadedDist);
            return loaded;
        }
        presentMods.forEach(ModList.get()::markPresent);
        BuiltInRegistries.bootstrap();
        ClassLoader classLoader = ModLoader.class.getClassLoader();
        String toml = read(classLoader, MODS_TOML);
        String modId = first(toml, "modId");
        List<Class<?>> classes = scan(classLoader);

        loadMixins(classLoader, first(toml, "config"));
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().add(container);
        ModLoadingContext.get().setActiveContainer(container);
        Class<?> modClass = classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        construct(modClass, modBus, container, dist);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The annotation's modid is ignored, so every subscriber class for this side is
            // registered, unlike FML, which subscribes only classes whose modid names this mod.
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist)) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        ModLoadingContext.get().setActiveContainer(null);
        for (ModConfig config : container.getConfigs()) {
            if (config.type() != ModConfig.Type.CLIENT || dist == Dist.CLIENT) config.spec().load();
        }
        Language.loadNamespace("minecraft");
        Language.loadNamespace(modId);

        for (Registry<?> registry : BuiltInRegistries.all()) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new ModifyDefaultComponentsEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        if (dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterClientExtensionsEvent());
        }
        loadedDist = dist;
        loaded = container;
        return container;
    }

    private static void construct(Class<?> modClass, IEventBus bus, ModContainer container, Dist dist) {
        try {
            // Takes the first public constructor and passes null for any other parameter type,
            // unlike FML, which demands exactly one public constructor and rejects unsupported
            // parameter types.
            Constructor<?> constructor = modClass.getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? bus : type == ModContainer.class ? container : type == Dist.class ? dist : null)
                    .toArray();
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Every mixin class the config lists must load, as the game's mixin service requires. */
    private static void loadMixins(ClassLoader classLoader, String configName) {
        JsonObject config = JsonParser.parseString(read(classLoader, configName)).getAsJsonObject();
        String pack = config.get("package").getAsString();
        // Checks the client and server lists on both sides and only loads the classes, while the
        // game's Mixin applies each to its targets and reads the client list only on a client.
        for (String side : new String[] {"mixins", "client", "server"}) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) {
                try {
                    Class.forName(pack + "." + name.getAsString(), false, classLoader);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Mixin class missing: " + name.getAsString(), e);
                }
            }
        }
    }

    /** The classes beside the mods.toml, loaded without initialising them. */
    private static List<Class<?>> scan(ClassLoader classLoader) {
        try {
            URL toml = classLoader.getResource(MODS_TOML);
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, classLoader));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
    }

    private static String first(String toml, String key) {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!matcher.find()) throw new IllegalStateException(MODS_TOML + " has no " + key);
        return matcher.group(1);
    }

    private static String read(ClassLoader classLoader, String resource) {
        try (InputStream in = classLoader.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing resource " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }
}
