// Stand-in (stubs/) for Minecraft's area-effect cloud: after its wait time it applies its effects
// every 5 ticks to living entities within its radius (each entity at most once a second), with
// the cloud as the direct source and its owner as the causing entity, until its duration ends.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private LivingEntity owner;
    private float radius = 3.0f;
    private float radiusOnUse;
    private float radiusPerTick;
    private int waitTime = 20;
    private int duration = 600;
    private ParticleOptions particle;

    public AreaEffectCloud(EntityType<AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public LivingEntity getOwner() { return owner; }

    public void setOwner(LivingEntity owner) { this.owner = owner; }

    public void setRadius(float radius) { this.radius = radius; }

    public void setRadiusOnUse(float radiusOnUse) { this.radiusOnUse = radiusOnUse; }

    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }

    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }

    public void setDuration(int duration) { this.duration = duration; }

    public void setParticle(ParticleOptions particle) { this.particle = particle; }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }

    @Override
    public AABB getBoundingBox() {
        return new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + 0.5, getZ() + radius);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime || tickCount % 5 != 0) return;
        // Minecraft discards a cloud whose radius falls below 0.5, but in this stub a shrinking
        // radius never ends the cloud.
        radius += radiusPerTick;
        victims.entrySet().removeIf(e -> tickCount >= e.getValue());
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox())) {
            double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
            // This stub makes no check for entities that ignore potion effects, while Minecraft
            // skips them.
            if (victims.containsKey(entity) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(entity, tickCount + 20);
            for (MobEffectInstance effect : effects) {
                if (effect.getEffect().value().isInstantenous()) {
                    effect.getEffect().value().applyInstantenousEffect(this, owner, entity, effect.getAmplifier(), 0.5);
                } else {
                    entity.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration() / 4, effect.getAmplifier()));
                }
            }
            radius += radiusOnUse;
        }
        if (particle != null) level().sendParticles(particle, getX(), getY(), getZ(), 1, radius / 2, 0, radius / 2, 0);
    }
}
