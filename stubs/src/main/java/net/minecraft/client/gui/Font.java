// Stand-in (stubs/) for the client's font.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
}
