// Stand-in (stubs/) for Minecraft's sound categories.
package net.minecraft.sounds;

/**
 * Only two constants, so ordinals differ from the game's full list.
 */
public enum SoundSource {
    BLOCKS, PLAYERS
}
