// Stand-in (stubs/) for TaCZ's event posted on the server when a bullet hits a block.
package com.tacz.guns.api.event.server;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;

public class AmmoHitBlockEvent extends Event {
    private final HitResult hitResult;
    private final EntityKineticBullet ammo;

    public AmmoHitBlockEvent(HitResult hitResult, EntityKineticBullet ammo) {
        this.hitResult = hitResult;
        this.ammo = ammo;
    }

    public HitResult getHitResult() { return hitResult; }

    public EntityKineticBullet getAmmo() { return ammo; }
}
