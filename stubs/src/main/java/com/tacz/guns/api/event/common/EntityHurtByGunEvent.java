// Stand-in (stubs/) for TaCZ's bullet-hit event; Pre is posted before the damage is dealt and
// its base amount is what the target then takes.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

public abstract class EntityHurtByGunEvent extends Event {
    private final Entity hurtEntity;
    private final LivingEntity attacker;
    private final ItemStack gun;
    private final boolean headShot;
    private final LogicalSide side;
    protected float baseAmount;

    protected EntityHurtByGunEvent(Entity hurtEntity, LivingEntity attacker, ItemStack gun, float baseAmount, boolean headShot, LogicalSide side) {
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.gun = gun;
        this.baseAmount = baseAmount;
        this.headShot = headShot;
        this.side = side;
    }

    public Entity getHurtEntity() { return hurtEntity; }

    public LivingEntity getAttacker() { return attacker; }

    public ItemStack getGunItemStack() { return gun; }

    public float getBaseAmount() { return baseAmount; }

    public boolean isHeadShot() { return headShot; }

    public LogicalSide getLogicalSide() { return side; }

    public static class Pre extends EntityHurtByGunEvent implements ICancellableEvent {
        public Pre(Entity hurtEntity, LivingEntity attacker, ItemStack gun, float baseAmount, boolean headShot, LogicalSide side) {
            super(hurtEntity, attacker, gun, baseAmount, headShot, side);
        }

        public void setBaseAmount(float baseAmount) { this.baseAmount = baseAmount; }
    }
}
