// Stand-in (stubs/) for the game client: its player and level, options, font, GUI layers,
// particle engine and sound manager. Work handed to the client thread runs at once.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Font font = new Font();
    public final LayeredDraw gui = new LayeredDraw();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    public LocalPlayer player;
    public ClientLevel level;

    public static Minecraft getInstance() { return INSTANCE; }

    public SoundManager getSoundManager() { return soundManager; }

    /**
     * Runs at once on any thread; the game queues tasks from other threads.
     */
    public synchronized CompletableFuture<Void> execute(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    /** Draws one frame of the GUI layers on a screen 240 high. */
    public void renderGui() {
        gui.render(new GuiGraphics(240), DeltaTracker.ONE);
    }

    public static class Options {
        public boolean hideGui;
    }
}
