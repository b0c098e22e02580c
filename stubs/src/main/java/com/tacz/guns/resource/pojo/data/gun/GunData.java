// Stand-in (stubs/) for TaCZ's gun data from a gun pack: magazine, ammo, reload, rate of fire.
package com.tacz.guns.resource.pojo.data.gun;

import net.minecraft.resources.ResourceLocation;

public class GunData {
    private final int ammoAmount;
    private final ResourceLocation ammoId;
    private final float emptyReloadTime;
    private final int roundsPerMinute;
    private final float fireMultiplier;

    public GunData(int ammoAmount, ResourceLocation ammoId, float emptyReloadTime, int roundsPerMinute, float fireMultiplier) {
        this.ammoAmount = ammoAmount;
        this.ammoId = ammoId;
        this.emptyReloadTime = emptyReloadTime;
        this.roundsPerMinute = roundsPerMinute;
        this.fireMultiplier = fireMultiplier;
    }

    public int getAmmoAmount() { return ammoAmount; }

    public ResourceLocation getAmmoId() { return ammoId; }

    public int getRoundsPerMinute() { return roundsPerMinute; }

    public ReloadData getReloadData() { return new ReloadData(); }

    public FireSound getFireSound() { return new FireSound(); }

    public class ReloadData {
        public Cooldown getCooldown() { return new Cooldown(); }
    }

    public class Cooldown {
        /** Seconds an empty reload takes. */
        public float getEmptyTime() { return emptyReloadTime; }
    }

    public class FireSound {
        public float getFireMultiplier() { return fireMultiplier; }
    }
}
