// Stand-in for Minecraft 1.21.1's CollisionContext: who asks for a block's shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/**
 * Stores the entity but answers no queries, unlike the game's CollisionContext, an interface with
 * checks such as isDescending.
 */
public final class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext(null);
    private final Entity entity;

    private CollisionContext(Entity entity) {
        this.entity = entity;
    }

    public static CollisionContext empty() {
        return EMPTY;
    }

    public static CollisionContext of(Entity entity) {
        return new CollisionContext(entity);
    }
}
