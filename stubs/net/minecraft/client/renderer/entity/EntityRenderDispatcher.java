// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: finds the renderer for an entity's type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** One living renderer per entity type, made on first use; other entities have none here. */
    public EntityRenderer<?> getRenderer(Entity entity) {
        if (!(entity instanceof LivingEntity)) return null;
        return renderers.computeIfAbsent(entity.getType(), type -> new LivingEntityRenderer<>());
    }
}
