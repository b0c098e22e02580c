// Stand-in (stubs/) for TaCZ's draw event, posted when a gun is taken into the main hand.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.LogicalSide;

public class GunDrawEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack currentGun;
    private final LogicalSide side;

    public GunDrawEvent(LivingEntity entity, ItemStack currentGun, LogicalSide side) {
        this.entity = entity;
        this.currentGun = currentGun;
        this.side = side;
    }

    public LivingEntity getEntity() { return entity; }

    public ItemStack getCurrentGunItem() { return currentGun; }

    public LogicalSide getLogicalSide() { return side; }
}
