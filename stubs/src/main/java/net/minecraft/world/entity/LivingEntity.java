// Stand-in (stubs/) for Minecraft's LivingEntity: health, damage and death (posting NeoForge's
// events where the game does), mob effects, attributes, freezing; the state behind TaCZ's
// IGunOperator, which TaCZ adds at run time (ServerPlayer declares it here).
package net.minecraft.world.entity;

import com.tacz.guns.api.entity.ReloadState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final AttributeMap attributes = new AttributeMap();
    private final ReloadState reloadState = new ReloadState();
    private float maxHealth = 20.0f;
    private float health = 20.0f;
    private int ticksFrozen;
    private boolean aiming;
    public boolean isInPowderSnow;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }

    public float getMaxHealth() { return maxHealth; }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public void heal(float amount) {
        // No NeoForge heal event is posted here, unlike Minecraft under NeoForge.
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    public DamageSources damageSources() { return level().damageSources(); }

    /** Incoming-damage event (cancellable), then the loss of health and, at zero, death. */
    public boolean hurt(DamageSource source, float amount) {
        // This stub has no invulnerability window, so repeated hits in consecutive ticks all land
        // in full, unlike Minecraft.
        if (level().isClientSide() || isDeadOrDying() || isRemoved()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        health = Math.max(0, health - event.getAmount());
        if (source.getEntity() != null && source.getDirectEntity() != null) {
            Entity from = source.getDirectEntity();
            knockback(0.4, from.getX() - getX(), from.getZ() - getZ());
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        // This stub removes the entity at once with no loot, while Minecraft plays a 20-tick death
        // before removing it.
        level().removeEntity(this);
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength));
        if (event.isCanceled()) return;
        double len = Math.sqrt(x * x + z * z);
        if (len > 0) setDeltaMovement(getDeltaMovement().add(-x / len * event.getStrength(), 0.1, -z / len * event.getStrength()));
    }

    /**
     * Non-player entities always hold nothing here, while Minecraft's mobs can hold items.
     */
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }

    // Mob effects

    public boolean addEffect(MobEffectInstance instance) {
        // No MobEffectEvent.Applicable or Added is posted here, unlike NeoForge.
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return current.update(instance);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    /** Early removal: posts MobEffectEvent.Remove, which may cancel it. */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance instance = activeEffects.get(effect);
        if (instance == null || NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, instance)).isCanceled()) return false;
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) any |= removeEffect(effect);
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(instance.getEffect()) != instance) continue;
            if (!instance.tick(this) && activeEffects.get(instance.getEffect()) == instance
                    && !NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance)).isCanceled()) {
                activeEffects.remove(instance.getEffect());
            }
        }
    }

    // Attributes

    public AttributeMap getAttributes() { return attributes; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    // Freezing

    public int getTicksFrozen() { return ticksFrozen; }

    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }

    // TaCZ shooter state

    public boolean getSynIsAiming() { return aiming; }

    public ReloadState getSynReloadState() { return reloadState; }

    public void zoom() { aiming = !aiming; }

    public void setAiming(boolean aiming) { this.aiming = aiming; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        tickEffects();
        if (getRemainingFireTicks() > 0) {
            if (getRemainingFireTicks() % 20 == 0) hurt(damageSources().onFire(), 1.0f);
            setRemainingFireTicks(getRemainingFireTicks() - 1);
        }
        if (ticksFrozen > 0 && !isInPowderSnow) ticksFrozen = Math.max(0, ticksFrozen - 2);
        isInPowderSnow = false;
        // This stub wipes knockback without moving the entity, while Minecraft moves the entity by
        // it and slows it by friction.
        setDeltaMovement(Vec3.ZERO);
    }
}
