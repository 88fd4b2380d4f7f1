// Stand-in for Minecraft 1.21.1's ItemRenderer: reads an item's model JSON from the classpath and
// hands builtin/entity items to their custom renderer; other models are not baked, so draw nothing.
package net.minecraft.client.renderer.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.joml.Quaternionf;

public final class ItemRenderer {
    /**
     * Static, so registrations survive Minecraft.reset and every renderer shares them; the game
     * finds extensions through IClientItemExtensions.of instead.
     */
    private static final Map<Item, IClientItemExtensions> EXTENSIONS = new HashMap<>();
    /**
     * Missing models are cached as empty too, and nothing ever clears this cache.
     */
    private static final Map<ResourceLocation, Optional<JsonObject>> MODELS = new ConcurrentHashMap<>();

    /** Filled by RegisterClientExtensionsEvent. */
    public static void registerExtensions(Item item, IClientItemExtensions extensions) {
        EXTENSIONS.put(item, extensions);
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int seed) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (stack.isEmpty() || id == null) return;
        JsonObject model = model(id).orElse(null);
        IClientItemExtensions extensions = EXTENSIONS.get(stack.getItem());
        if (model == null || extensions == null || !model.has("parent")) return;
        String parent = model.get("parent").getAsString();
        // Only the model's own parent is checked; the game resolves the whole parent chain, so a
        // deeper builtin/entity ancestor still draws custom there.
        if (!parent.equals("builtin/entity") && !parent.equals("minecraft:builtin/entity")) return;
        poseStack.pushPose();
        applyDisplay(model, context, poseStack);
        // A custom renderer draws in the 0..1 block space; the model is centred on the origin.
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        extensions.getCustomRenderer().renderByItem(stack, context, poseStack, buffers, light, overlay);
        poseStack.popPose();
    }

    // The model's "display" entry for the context: translation in 1/16 blocks, then X, Y, Z degrees, then scale.
    private static void applyDisplay(JsonObject model, ItemDisplayContext context, PoseStack poseStack) {
        // For example FIRST_PERSON_RIGHT_HAND becomes firstperson_righthand and GUI becomes gui.
        String key = context.name().toLowerCase(Locale.ROOT).replace("_person", "person").replace("_hand", "hand");
        if (!(model.get("display") instanceof JsonObject display) || !(display.get(key) instanceof JsonObject t)) return;
        // Never mirrored for the left hand, unlike the game's item transform.
        float[] translation = triple(t, "translation", 0.0F);
        float[] rotation = triple(t, "rotation", 0.0F);
        float[] scale = triple(t, "scale", 1.0F);
        poseStack.translate(Math.clamp(translation[0], -80F, 80F) / 16F, Math.clamp(translation[1], -80F, 80F) / 16F,
                Math.clamp(translation[2], -80F, 80F) / 16F);
        poseStack.mulPose(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation[0]),
                (float) Math.toRadians(rotation[1]), (float) Math.toRadians(rotation[2])));
        poseStack.scale(Math.clamp(scale[0], -4F, 4F), Math.clamp(scale[1], -4F, 4F), Math.clamp(scale[2], -4F, 4F));
    }

    private static float[] triple(JsonObject transform, String name, float fallback) {
        if (!(transform.get(name) instanceof JsonArray array)) return new float[] {fallback, fallback, fallback};
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    private static Optional<JsonObject> model(ResourceLocation id) {
        return MODELS.computeIfAbsent(id, key -> {
            String path = "assets/" + key.getNamespace() + "/models/item/" + key.getPath() + ".json";
            try (InputStream in = ItemRenderer.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return Optional.empty();
                JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                return json.isJsonObject() ? Optional.of(json.getAsJsonObject()) : Optional.empty();
            } catch (IOException e) {
                throw new UncheckedIOException(path, e);
            }
        });
    }
}
