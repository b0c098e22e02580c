// Stand-in (stubs/) for Minecraft's sound events that the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Only three events, none registered in SOUND_EVENT, unlike the game's.
 */
public class SoundEvents {
    public static final SoundEvent PLAYER_HURT_ON_FIRE = of("entity.player.hurt_on_fire");
    public static final SoundEvent GENERIC_EXPLODE = of("entity.generic.explode");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE_FAR = of("entity.firework_rocket.twinkle_far");

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
