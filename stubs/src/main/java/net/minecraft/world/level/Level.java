// Stand-in (stubs/) for Minecraft's Level: its entities, game time (a world that has run for a
// day), sounds and damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final RandomSource random = RandomSource.create();
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    /**
     * The game time starts at 24000 here, where Minecraft reads it from the level's saved data.
     */
    private long gameTime = 24000;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public long getGameTime() { return gameTime; }

    public DamageSources damageSources() { return damageSources; }

    /** The server; none on the client. */
    public MinecraftServer getServer() { return null; }

    public List<Entity> getEntities() { return entities; }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        if (!clientSide) standin.Recorder.record("spawned " + entity + " at " + entity.position());
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.isAlive() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities) if (entity instanceof Player p && p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** Plays for everyone near the spot but `except`; the server sends it to the clients. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The position and except are ignored here, and the sound goes straight to the client's
        // sound manager; Minecraft's server sends it to the nearby players other than except.
        if (!clientSide) net.minecraft.client.Minecraft.getInstance().getSoundManager().play(sound.getLocation(), source, volume, pitch);
    }

    /**
     * This does nothing here, while Minecraft passes the event on to the vibration listeners near
     * the position.
     */
    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** One game tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entities.contains(entity)) entity.tick();
        }
    }
}
