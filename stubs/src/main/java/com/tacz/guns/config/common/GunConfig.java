// Stand-in (stubs/) for TaCZ's common gun config.
package com.tacz.guns.config.common;

import java.util.function.Supplier;

public class GunConfig {
    public static final Supplier<Integer> DEFAULT_GUN_FIRE_SOUND_DISTANCE = () -> 64;
}
