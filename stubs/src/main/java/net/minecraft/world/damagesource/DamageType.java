// Stand-in (stubs/) for Minecraft's damage type: its id.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

public record DamageType(ResourceLocation id) {
}
