// Stand-in (stubs/) for TaCZ's animation sound channel: the sounds keyed to times of an
// animation (a reload's magazine out and in), played as the animation passes them.
package com.tacz.guns.api.client.animation;

import com.tacz.guns.client.sound.SoundPlayManager;

import java.util.NavigableMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class ObjectAnimationSoundChannel {
    private final NavigableMap<Double, ResourceLocation> keyframes;

    public ObjectAnimationSoundChannel(NavigableMap<Double, ResourceLocation> keyframes) {
        this.keyframes = keyframes;
    }

    public void playSound(double fromTimeS, double toTimeS, Entity entity, int distance, float volume, float pitch) {
        if (standin.Mixins.cancelled(ObjectAnimationSoundChannel.class, "playSound", fromTimeS, toTimeS, entity, distance, volume, pitch)) return;
        keyframes.subMap(fromTimeS, true, toTimeS, false).values()
                .forEach(sound -> SoundPlayManager.playClientSound(entity, sound, volume, pitch, distance));
    }
}
