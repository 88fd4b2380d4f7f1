// Stand-in for NeoForge 21.1's RenderHighlightEvent: posted when the frame draws the outline of
// what the player looks at; cancelling it skips the game's outline.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event {
    protected RenderHighlightEvent() {
    }

    /** The looked-at block; the pose stack is camera-relative, so world points subtract the camera. */
    public static final class Block extends RenderHighlightEvent implements ICancellableEvent {
        /**
         * The level renderer is stored without a getter here; NeoForge's event offers
         * getLevelRenderer.
         */
        private final LevelRenderer levelRenderer;
        private final Camera camera;
        private final BlockHitResult target;
        private final float partialTick;
        private final PoseStack poseStack;
        private final MultiBufferSource buffers;

        public Block(LevelRenderer levelRenderer, Camera camera, BlockHitResult target, float partialTick,
                PoseStack poseStack, MultiBufferSource buffers) {
            this.levelRenderer = levelRenderer;
            this.camera = camera;
            this.target = target;
            this.partialTick = partialTick;
            this.poseStack = poseStack;
            this.buffers = buffers;
        }

        public Camera getCamera() {
            return camera;
        }

        public BlockHitResult getTarget() {
            return target;
        }

        public PoseStack getPoseStack() {
            return poseStack;
        }

        public MultiBufferSource getMultiBufferSource() {
            return buffers;
        }
    }
}
