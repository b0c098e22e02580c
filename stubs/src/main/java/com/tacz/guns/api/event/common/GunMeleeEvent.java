// Stand-in (stubs/) for TaCZ's GunMelee event, posted on each logical side.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

public class GunMeleeEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final ItemStack gun;
    private final LogicalSide side;

    public GunMeleeEvent(LivingEntity entity, ItemStack gun, LogicalSide side) {
        this.entity = entity;
        this.gun = gun;
        this.side = side;
    }

    public LivingEntity getShooter() { return entity; }

    public ItemStack getGunItemStack() { return gun; }

    public LogicalSide getLogicalSide() { return side; }
}
