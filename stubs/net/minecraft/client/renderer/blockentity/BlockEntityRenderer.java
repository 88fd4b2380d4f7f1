// Stand-in for Minecraft 1.21.1's BlockEntityRenderer (with NeoForge's bounding box hook).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** Draws the block entity; the pose stack starts at its block's lower corner. */
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light,
            int overlay);

    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }

    /** The box the frame culls against: by default the block's own cube. */
    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
