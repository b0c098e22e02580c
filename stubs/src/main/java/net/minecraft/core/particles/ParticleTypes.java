// Stand-in (stubs/) for Minecraft's particle types that the mod sends.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these seven types, all in the minecraft namespace, when the class loads.
 */
public class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType LAVA = register("lava");
    public static final SimpleParticleType SNOWFLAKE = register("snowflake");
    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit");
    public static final SimpleParticleType WITCH = register("witch");
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul");

    private static SimpleParticleType register(String name) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
