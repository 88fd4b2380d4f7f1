// Stand-in for NeoForge 21.1's EntityRenderersEvent: mod-bus events for entity and block entity
// renderers. The registry it fills is what the host's frame draws block entities with.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    protected EntityRenderersEvent() {
    }

    /** Host side: the renderer registered for the type, or null; it takes block entities of that type. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> rendererFor(BlockEntityType<?> type) {
        return (BlockEntityRenderer<T>) RENDERERS.get(type);
    }

    public static final class RegisterRenderers extends EntityRenderersEvent {
        /** Each renderer is made at once, from a fresh context, and replaces any earlier one. */
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            // The game keeps the provider and builds renderers on each resource reload with a
            // filled context, while here the provider runs once, at registration.
            RENDERERS.put(type, provider.create(new BlockEntityRendererProvider.Context()));
        }
    }
}
