// Stand-in for Catnip's CachedBuffers: hands out a drawable buffer for a partial model.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.world.level.block.state.BlockState;

public final class CachedBuffers {
    // No baked model to cache here; a fresh buffer per call keeps one draw's transforms from the next.
    public static SuperByteBuffer partial(PartialModel partial, BlockState state) {
        return new SuperByteBuffer();
    }
}
