// Stand-in for Minecraft 1.21.1's LevelRenderer: here only its outline-box drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public final class LevelRenderer {
    /**
     * Draws the box's 12 edges as 24 vertices, one pair per edge, for the lines render type: each
     * vertex carries the colour and the edge direction as its normal.
     */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float r, float g,
            float b, float a) {
        PoseStack.Pose pose = poseStack.last();
        float[] lo = {(float) box.minX, (float) box.minY, (float) box.minZ};
        float[] hi = {(float) box.maxX, (float) box.maxY, (float) box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            float[] normal = new float[3];
            normal[axis] = 1.0F;
            // The four edges along this axis sit at each corner of the other two axes.
            for (int corner = 0; corner < 4; corner++) {
                float[] from = new float[3];
                from[axis] = lo[axis];
                from[u] = (corner & 1) == 0 ? lo[u] : hi[u];
                from[v] = (corner & 2) == 0 ? lo[v] : hi[v];
                float[] to = from.clone();
                to[axis] = hi[axis];
                for (float[] p : new float[][] {from, to}) {
                    consumer.addVertex(pose, p[0], p[1], p[2]).setColor(r, g, b, a)
                            .setNormal(pose, normal[0], normal[1], normal[2]);
                }
            }
        }
    }
}
