// Stand-in (stubs/) for TaCZ's playing gun sound: what plays.
package com.tacz.guns.client.sound;

import net.minecraft.resources.ResourceLocation;

public record GunSoundInstance(ResourceLocation sound) {
}
