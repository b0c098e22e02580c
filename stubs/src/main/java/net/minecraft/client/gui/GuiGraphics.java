// Stand-in (stubs/) for the client's GUI drawing: text drawn is printed, not rendered.
package net.minecraft.client.gui;

public class GuiGraphics {
    private final int height;

    public GuiGraphics(int height) {
        this.height = height;
    }

    public int guiHeight() { return height; }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (!text.isEmpty()) standin.Recorder.record(String.format("hud: %s @%d,%d #%06X", text, x, y, color & 0xFFFFFF));
        // Every character counts 6 wide here; the game measures glyphs.
        return x + text.length() * 6;
    }
}
