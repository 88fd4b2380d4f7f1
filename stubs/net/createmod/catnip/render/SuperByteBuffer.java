// Stand-in for Catnip's SuperByteBuffer: a model's vertices, transformed and lit, then drawn.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class SuperByteBuffer {
    private float x, y, z;
    private int light;

    SuperByteBuffer() {
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    /** Translations add up until the buffer is drawn. */
    public SuperByteBuffer translate(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    /**
     * With no baked models here, the model is stood for by one upward-facing unit quad (0..1 in X and
     * Z at y 0), moved by the translation and the pose, so a frame shows the partial was drawn.
     */
    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
        PoseStack.Pose pose = poseStack.last();
        float[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[] c : corners) {
            consumer.addVertex(pose, x + c[0], y, z + c[1]).setColor(255, 255, 255, 255).setUv(c[0], c[1])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0.0F, 1.0F, 0.0F);
        }
    }
}
