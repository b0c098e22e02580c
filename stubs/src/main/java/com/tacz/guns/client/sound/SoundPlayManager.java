// Stand-in (stubs/) for TaCZ's client gun sounds; the sounds are printed. Each method that a mixin
// targets first runs the mixins' head handlers (standin.Mixins), as the applied mixin would.
package com.tacz.guns.client.sound;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.config.common.GunConfig;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class SoundPlayManager {
    public static GunSoundInstance playClientSound(Entity entity, ResourceLocation sound, float volume, float pitch, int distance) {
        if (sound == null) return null;
        // Pitch and the entity are dropped here; only the sound, volume and distance go into the
        // line that the tests split apart.
        standin.Recorder.record(String.format("gun sound %s (volume %.2f, distance %d)", sound, volume, distance));
        return new GunSoundInstance(sound);
    }

    public static void playShootSound(LivingEntity shooter, GunDisplayInstance display, GunData gunData) {
        if (standin.Mixins.cancelled(SoundPlayManager.class, "playShootSound", shooter, display, gunData)) return;
        playClientSound(shooter, display.getSounds("shoot"), 0.8f, 0.9f + shooter.getRandom().nextFloat() * 0.125f,
                (int) (GunConfig.DEFAULT_GUN_FIRE_SOUND_DISTANCE.get() * gunData.getFireSound().getFireMultiplier()));
    }

    public static void playReloadSound(LivingEntity shooter, GunDisplayInstance display, boolean hasAmmoInBarrel) {
        if (standin.Mixins.cancelled(SoundPlayManager.class, "playReloadSound", shooter, display, hasAmmoInBarrel)) return;
        playClientSound(shooter, display.getSounds(hasAmmoInBarrel ? "reload_tactical" : "reload_empty"), 1.0f, 1.0f, 16);
    }
}
