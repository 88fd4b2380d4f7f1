// Stand-in for Minecraft 1.21.1's OwnableEntity: an entity a player may own.
package net.minecraft.world.entity;

import java.util.UUID;

/**
 * Only the UUID is declared here; Minecraft's interface also resolves the owner entity through
 * getOwner.
 */
public interface OwnableEntity {
    UUID getOwnerUUID();
}
