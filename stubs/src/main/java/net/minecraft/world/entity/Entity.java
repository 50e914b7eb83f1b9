// Stand-in for Minecraft's entity: position, velocity, gravity, tags, synced data and save data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    protected Level level;
    private int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity, removed, sprinting, glowing, invulnerable;
    protected boolean onGround;
    public double fallDistance;
    public boolean syncVelocity;
    public int tickCount;
    private final Set<String> tags = new LinkedHashSet<>();
    private final SynchedEntityData entityData;
    protected Entity vehicle;
    protected final List<Entity> passengers = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public SynchedEntityData getEntityData() { return entityData; }
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public void kill() { discard(); }
    public boolean isSpectator() { return false; }
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }
    public boolean hasGlowingTag() { return glowing; }
    public void setPermanentlyInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean onGround() { return onGround; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }
    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Vec3 getEyePosition() { return new Vec3(x, y + type.eyeHeight(), z); }

    /** Yaw 0 looks along +z, pitch 90 straight down. */
    public Vec3 getViewVector(float partialTicks) {
        // partialTicks is ignored and the current rotation is used, whereas Minecraft blends in
        // the previous tick's rotation.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 p) { return position().distanceToSqr(p); }

    /** The first non-air block along the view within reach, in steps of 1/100 block. */
    public HitResult pick(double reach, float partialTicks, boolean fluids) {
        // Samples the ray every 0.01 block and treats any non-air block as a full cube; the fluids
        // flag is ignored, unlike Minecraft's clip against block shapes.
        Vec3 eye = getEyePosition(), look = getViewVector(partialTicks);
        for (double d = 0; d <= reach; d += 0.01) {
            Vec3 p = eye.add(look.scale(d));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!level.getBlockState(pos).isAir()) return new BlockHitResult(p, pos);
        }
        return new BlockHitResult(eye.add(look.scale(reach)), null);
    }

    /** Moves by the vector and comes to rest on the first solid block it would sink into. */
    public void move(MoverType type, Vec3 by) {
        // Only downward moves collide, and only against the block column at the end position;
        // sideways and upward moves pass through blocks, unlike in Minecraft.
        double ny = y + by.y;
        onGround = false;
        for (int b = (int) Math.floor(y) - 1; by.y < 0 && b >= Math.floor(ny); b--) {
            if (!level.getBlockState(BlockPos.containing(x + by.x, b, z + by.z)).isAir()) {
                ny = b + 1;
                onGround = true;
                deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
                break;
            }
        }
        if (!onGround && by.y < 0) fallDistance -= by.y;
        if (onGround) fallDistance = 0;
        setPos(x + by.x, ny, z + by.z);
    }

    /**
     * Every type gets the same 0.08, including items, which fall at 0.04 in Minecraft.
     */
    protected double gravity() { return 0.08; }

    /** Client copies only follow the server, so movement runs on the server alone. */
    public void tick() {
        if (level.isClientSide()) return;
        // Every entity gets gravity, drag and a move here, whereas Minecraft's base Entity tick
        // moves nothing.
        if (!noGravity) deltaMovement = deltaMovement.add(0, -gravity(), 0);
        if (deltaMovement.lengthSqr() > 1.0E-7) move(MoverType.SELF, deltaMovement);
        double friction = onGround ? 0.5 : 0.91;
        deltaMovement = new Vec3(deltaMovement.x * friction, deltaMovement.y * 0.98, deltaMovement.z * friction);
    }

    public void saveWithoutId(ValueOutput out) {
        // Only the position is saved, under x, y and z; Minecraft writes a Pos list plus motion,
        // rotation and UUID.
        out.putDouble("x", x); out.putDouble("y", y); out.putDouble("z", z);
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        setPos(in.getDoubleOr("x", x), in.getDoubleOr("y", y), in.getDoubleOr("z", z));
        readAdditionalSaveData(in);
    }

    protected void addAdditionalSaveData(ValueOutput out) {}

    protected void readAdditionalSaveData(ValueInput in) {}

    @Override
    public String toString() {
        return type.id() + "#" + id + " " + position();
    }
}
