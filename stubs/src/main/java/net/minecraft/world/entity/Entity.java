// Stand-in (stubs/) for Minecraft's Entity: position, box, team, fire and the level it is in.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.capabilities.EntityCapability;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private int remainingFireTicks;
    private boolean removed;
    private String name;
    private PlayerTeam team;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.name = type.getName();
    }

    public Level level() { return level; }

    public MinecraftServer getServer() { return level.getServer(); }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getScoreboardName() { return name; }

    public void setCustomName(String name) { this.name = name; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getY(double scale) { return y + getBbHeight() * scale; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public float getBbHeight() { return type.height; }

    public float getBbWidth() { return type.width; }

    /**
     * Players get 0.85 of their 1.8 height here, which is 1.53, while Minecraft puts a standing
     * player's eyes at 1.62.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85f; }

    public AABB getBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + getBbHeight(), z + r);
    }

    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }

    public boolean is(Entity other) { return this == other; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    /** The look direction: entities here face +z. */
    public Vec3 getLookAngle() {
        return new Vec3(0, 0, 1);
    }

    public RandomSource getRandom() { return random; }

    public PlayerTeam getTeam() { return team; }

    public void setTeam(PlayerTeam team) { this.team = team; }

    public boolean isAlliedTo(Entity other) {
        return team != null && team.isAlliedTo(other.getTeam());
    }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20)));
    }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public <T> T getCapability(EntityCapability<T, Void> capability) {
        return capability.getCapability(this);
    }

    /** One game tick. */
    public void tick() {
        // This stub only counts ticks, while Minecraft's base entity tick also burns down fire and
        // checks water and lava.
        tickCount++;
    }

    @Override
    public String toString() { return name; }
}
