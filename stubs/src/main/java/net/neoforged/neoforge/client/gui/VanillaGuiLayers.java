// Stand-in (stubs/) for the ids of the game's own GUI layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation CHAT = ResourceLocation.withDefaultNamespace("chat");
}
