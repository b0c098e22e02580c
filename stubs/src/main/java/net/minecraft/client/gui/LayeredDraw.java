// Stand-in (stubs/) for the client's GUI layer stack, drawn bottom to top.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    private final List<ResourceLocation> ids = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }

    public void add(int index, ResourceLocation id, Layer layer) {
        if (ids.contains(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        ids.add(index, id);
        layers.add(index, layer);
    }

    public List<ResourceLocation> ids() { return ids; }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) layer.render(graphics, deltaTracker);
    }
}
