// Stand-in for Minecraft 1.21.1's Entity: an object in a level with id, UUID, position, motion and removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    private RemovalReason removalReason;

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Only stores the coordinates, whereas Minecraft also rebuilds the bounding box and updates
     * chunk tracking.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Always zero in this stub, whereas Minecraft takes eye height from the entity's dimensions
     * for its pose.
     */
    public float getEyeHeight() {
        return 0.0F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void tick() {
        tickCount++;
    }

    /**
     * Writes only position, motion and UUID, whereas Minecraft also saves rotation, fall distance,
     * fire, air and more.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
