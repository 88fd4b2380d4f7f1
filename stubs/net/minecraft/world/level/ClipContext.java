// Stand-in for Minecraft 1.21.1's ClipContext: a ray cast request. It carries Sable's clip
// extension directly, since no mixin weaves it in here.
package net.minecraft.world.level;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ClipContext implements ClipContextExtension {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final CollisionContext collisionContext;
    private SubLevel ignoredSubLevel;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        // The fluid argument is dropped, so no ray cast here stops at a fluid; Minecraft's
        // ClipContext keeps it.
        this.from = from;
        this.to = to;
        this.block = block;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Only two shape modes exist here; Minecraft's ClipContext.Block also has VISUAL and
        // FALLDAMAGE_RESETTING.
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos, collisionContext) : state.getShape(level, pos, collisionContext);
    }

    @Override
    public void sable$setIgnoredSubLevel(SubLevel subLevel) {
        ignoredSubLevel = subLevel;
    }

    @Override
    public SubLevel sable$getIgnoredSubLevel() {
        return ignoredSubLevel;
    }

    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** The stand-in world has no fluids, so every mode passes through. */
    public enum Fluid {
        NONE
    }
}
