// Stand-in (stubs/) for TaCZ's event posted on the server when a bullet hits a block.
package com.tacz.guns.api.event.server;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;

public class AmmoHitBlockEvent extends Event {
    private final Level level;
    private final HitResult hitResult;
    private final EntityKineticBullet ammo;

    public AmmoHitBlockEvent(Level level, HitResult hitResult, EntityKineticBullet ammo) {
        this.level = level;
        this.hitResult = hitResult;
        this.ammo = ammo;
    }

    public Level getLevel() { return level; }

    public HitResult getHitResult() { return hitResult; }

    public EntityKineticBullet getAmmo() { return ammo; }
}
