// Stand-in (stubs/) for NeoForge's knockback event.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    /**
     * Only the strength is kept here; NeoForge's event also carries the knockback direction
     * ratios.
     */
    private float strength;

    public LivingKnockBackEvent(LivingEntity entity, float strength) {
        this.entity = entity;
        this.strength = strength;
    }

    public LivingEntity getEntity() { return entity; }

    public float getStrength() { return strength; }

    public void setStrength(float strength) { this.strength = strength; }
}
