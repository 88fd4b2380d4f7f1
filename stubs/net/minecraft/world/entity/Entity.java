// Stand-in for Minecraft 1.21.1's Entity: id, UUID, type and size, position and motion with block
// collisions, rotations, persistent data, riding and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    protected Level level;
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    public double xo;
    public double yo;
    public double zo;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean invisible;
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        position = pos;
    }

    /** Places the entity without interpolation from where it was. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (position.x - xo) * partialTick, yo + (position.y - yo) * partialTick,
                zo + (position.z - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /** The block whose surface decides this entity's friction and speed. */
    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        // Looks only straight below the centre, whereas the game uses the block that actually
        // supports the entity, so the two can differ at an edge over air.
        return BlockPos.containing(position.x, position.y - 0.5000001, position.z);
    }

    public float getBbWidth() {
        return type.getWidth() * getScale();
    }

    public float getBbHeight() {
        return type.getHeight() * getScale();
    }

    public float getScale() {
        return 1.0F;
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(),
                position.z + half);
    }

    public float getEyeHeight() {
        // Always uses the default 0.85 of the height, whereas the game's EntityType can set its
        // own eye height for a type.
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0, getEyeHeight(), 0.0);
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    /** The stand-in world has no fluids. */
    public boolean isInWater() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isSpectator() {
        return false;
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    /** NeoForge's per-entity data that mods write and the entity saves. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean isAlive() {
        return removalReason == null;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    /** Takes the entity out of its level, which posts EntityLeaveLevelEvent. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        if (level != null) level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * The game's Entity.tick runs only baseTick, and motion comes from subclasses such as
     * LivingEntity.travel, whereas here every entity moves. From rest, one tick gives a y motion
     * of (0 - 0.08) * 0.98 = -0.0784.
     */
    public void tick() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        if (vehicle != null) return;
        move(deltaMovement);
        // Ground friction from the block underneath, air drag and gravity, as the game applies them.
        double friction = onGround
                ? level.getBlockState(getBlockPosBelowThatAffectsMyMovement()).getFriction(level, getBlockPosBelowThatAffectsMyMovement(), this) * 0.91
                : 0.91;
        deltaMovement = new Vec3(deltaMovement.x * friction, (deltaMovement.y - 0.08) * 0.98, deltaMovement.z * friction);
    }

    /** Moves by the motion, stopped axis by axis (Y, then X, then Z) by block collision boxes. */
    public void move(Vec3 motion) {
        // Always clips X before Z, whereas the game clips the larger horizontal move first. Unlike
        // the game, this never steps up onto blocks and ignores entity collisions and the world
        // border.
        AABB box = getBoundingBox();
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(this, box.expandTowards(motion))) obstacles.addAll(shape.toAabbs());
        double dy = motion.y;
        for (AABB obstacle : obstacles) dy = clip(dy, box.minY, box.maxY, obstacle.minY, obstacle.maxY,
                overlaps(box.minX, box.maxX, obstacle.minX, obstacle.maxX) && overlaps(box.minZ, box.maxZ, obstacle.minZ, obstacle.maxZ));
        box = box.move(0.0, dy, 0.0);
        double dx = motion.x;
        for (AABB obstacle : obstacles) dx = clip(dx, box.minX, box.maxX, obstacle.minX, obstacle.maxX,
                overlaps(box.minY, box.maxY, obstacle.minY, obstacle.maxY) && overlaps(box.minZ, box.maxZ, obstacle.minZ, obstacle.maxZ));
        box = box.move(dx, 0.0, 0.0);
        double dz = motion.z;
        for (AABB obstacle : obstacles) dz = clip(dz, box.minZ, box.maxZ, obstacle.minZ, obstacle.maxZ,
                overlaps(box.minX, box.maxX, obstacle.minX, obstacle.maxX) && overlaps(box.minY, box.maxY, obstacle.minY, obstacle.maxY));
        setPos(position.x + dx, position.y + dy, position.z + dz);
        onGround = motion.y < 0.0 && dy != motion.y;
        deltaMovement = new Vec3(dx != motion.x ? 0.0 : deltaMovement.x, dy != motion.y ? 0.0 : deltaMovement.y,
                dz != motion.z ? 0.0 : deltaMovement.z);
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return min < otherMax - 1.0E-7 && max > otherMin + 1.0E-7;
    }

    private static double clip(double move, double min, double max, double otherMin, double otherMax, boolean facing) {
        if (!facing) return move;
        if (move > 0.0 && max <= otherMin + 1.0E-7) return Math.min(move, otherMin - max);
        if (move < 0.0 && min >= otherMax - 1.0E-7) return Math.max(move, otherMax - min);
        return move;
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
