// Stand-in for Minecraft 1.21.1's Level: the blocks, block entities and entities of one dimension,
// held in memory (every chunk counts as loaded), with ray casts and collisions on block shapes.
// Sable's sub-levels keep their blocks in plots of this same level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Every chunk of the in-memory level is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every block that is not air, as the loaded chunks hold them. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return Map.copyOf(blocks);
    }

    /**
     * Sets the state, then lets the old state react (onRemove) as the game does on the server, then
     * creates or updates the block entity, then tells clients when the flags ask for it.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        // Apart from UPDATE_CLIENTS and UPDATE_MOVE_BY_PISTON the flags are ignored: no neighbor
        // or shape updates run, and the new state gets no onPlace, all of which Minecraft does.
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        // No check that the block at this position has a block entity; Minecraft's chunk refuses
        // such a block entity and logs a warning.
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public List<BlockEntity> getBlockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** Tells clients that a block changed; a level without clients has no one to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Runs each block entity's ticker, as its block hands it out for this side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        // Every held block entity ticks here, and its ticker is fetched from the block anew each
        // pass; Minecraft ticks only those in ticking chunks and keeps the ticker until the state
        // changes.
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved() || !(blockEntity.getBlockState().getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, blockEntity.getBlockState(), blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
    }

    public boolean addFreshEntity(Entity entity) {
        // Always succeeds and fires no EntityJoinLevelEvent; an entity with the same id replaces
        // the one held, whereas Minecraft's server refuses an entity whose UUID is already
        // present.
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Called by Entity.remove: listeners hear of it while the level still holds it, then it leaves. */
    public void removeEntity(Entity entity) {
        if (entities.get(entity.getId()) != entity) return;
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        entities.remove(entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<? extends Player> players() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    /** The collision shapes, in world positions, of the level's blocks that meet the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB area) {
        List<VoxelShape> shapes = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        // Only the cells between the box's corners are read, so a box from y 1.0 to 2.0 above a
        // fence at y 0, whose shape reaches 1.5, misses it; Minecraft widens the scan by one cell
        // for such shapes.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(area.minX, area.minY, area.minZ),
                BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            BlockState state = blocks.get(pos);
            if (state == null) continue;
            VoxelShape shape = state.getCollisionShape(this, pos, context).move(pos.getX(), pos.getY(), pos.getZ());
            if (shape.toAabbs().stream().anyMatch(box -> box.intersects(area))) shapes.add(shape);
        }
        return shapes;
    }

    /** Whether no living entity stands where the state's collision shape would be. */
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getCollisionShape(this, pos, context).move(pos.getX(), pos.getY(), pos.getZ());
        for (AABB box : shape.toAabbs()) {
            // Only living entities block here; Minecraft checks every entity marked
            // blocksBuilding, which also takes in boats and minecarts.
            if (!getEntitiesOfClass(LivingEntity.class, box, entity -> !entity.isSpectator()).isEmpty()) return false;
        }
        return true;
    }

    /**
     * The nearest block hit along the ray: the level's own blocks, then each sub-level's blocks
     * (found and reported wholly in plot space, as Sable reports them; nearness is measured in the world).
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult best = traverse(context, from, to, null);
        double bestDistance = best == null ? Double.POSITIVE_INFINITY : best.getLocation().distanceToSqr(from);
        SubLevelContainer container = SubLevelContainer.getContainer(this);
        for (SubLevel subLevel : container == null ? List.<SubLevel>of() : container.getAllSubLevels()) {
            if (subLevel == context.sable$getIgnoredSubLevel() || subLevel.isRemoved()) continue;
            var pose = subLevel.logicalPose();
            BlockHitResult local = traverse(context, pose.transformPositionInverse(from), pose.transformPositionInverse(to),
                    subLevel.getPlot().getBoundingBox().toAABB());
            if (local == null) continue;
            double distance = pose.transformPosition(local.getLocation()).distanceToSqr(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = local;
            }
        }
        return best != null ? best : BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z),
                BlockPos.containing(to));
    }

    /** Walks the blocks the segment passes, in order, and returns the first shape it enters. */
    private BlockHitResult traverse(ClipContext context, Vec3 from, Vec3 to, AABB within) {
        Vec3 delta = to.subtract(from);
        int x = floor(from.x), y = floor(from.y), z = floor(from.z);
        int endX = floor(to.x), endY = floor(to.y), endZ = floor(to.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.POSITIVE_INFINITY : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        // The walk gives up after 4096 cells and reports no hit; Minecraft's block traversal has
        // no such cap.
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = blocks.get(pos);
            if (state != null && (within == null || within.contains(Vec3.atCenterOf(pos)))) {
                BlockHitResult hit = context.getBlockShape(state, this, pos).clip(from, to, pos);
                if (hit != null) return hit;
            }
            if (x == endX && y == endY && z == endZ) return null;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1.0) return null;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1.0) return null;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0) return null;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return null;
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
