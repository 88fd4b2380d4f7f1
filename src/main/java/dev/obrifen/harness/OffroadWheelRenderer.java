/*
 * Draws the wheel on a cart axle from the offroad tire component of its wheel stack. It applies
 * the tire's rotation in degrees about X, then Y, then Z, then its offset. With a model it renders
 * the partial model in the cutout-mipped layer, otherwise it renders the stack as a static item. A
 * stack without a tire component draws nothing.
 */
package dev.obrifen.harness;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class OffroadWheelRenderer {
    private OffroadWheelRenderer() {
    }

    static void draw(CartAxleEntity axle, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        ItemStack stack = axle.wheelStack();
        TireLike tire = stack.get(OffroadDataComponents.TIRE);
        if (tire == null) return;
        Vec3 rotation = tire.rotation();
        Vec3 offset = tire.offset();
        // The order matters: rotations compose X, Y, Z, and the offset is applied in the rotated
        // frame.
        pose.mulPose(Axis.XP.rotationDegrees((float) rotation.x));
        pose.mulPose(Axis.YP.rotationDegrees((float) rotation.y));
        pose.mulPose(Axis.ZP.rotationDegrees((float) rotation.z));
        pose.translate(offset.x, offset.y, offset.z);
        if (tire.model().isPresent()) {
            // The -0.5 shift on X and Z centres the partial model on the pose origin instead of
            // its corner.
            CachedBuffers.partial(PartialModel.of(tire.model().get()), axle.getBlockState())
                    .light(light)
                    .translate(-0.5F, 0F, -0.5F)
                    .renderInto(pose, buffers.getBuffer(RenderType.cutoutMipped()));
            return;
        }
        // The fallback for tires without a model renders the stack with no display transform and
        // seed 0.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, light,
                overlay, pose, buffers, axle.getLevel(), 0);
    }
}
