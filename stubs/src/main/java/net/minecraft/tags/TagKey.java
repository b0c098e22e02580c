// Stand-in (stubs/) for Minecraft's tag key; members are listed where the tag is declared.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<ResourceLocation> members) {
}
