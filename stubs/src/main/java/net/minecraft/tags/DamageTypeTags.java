// Stand-in (stubs/) for Minecraft's damage type tags that the mod reads.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>(ResourceLocation.withDefaultNamespace("is_explosion"),
            Set.of(ResourceLocation.withDefaultNamespace("explosion"), ResourceLocation.withDefaultNamespace("player_explosion")));
}
