// Stand-in (stubs/) for NeoForge's GUI layer registration event (mod bus, client).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LayeredDraw layers;

    public RegisterGuiLayersEvent(LayeredDraw layers) {
        this.layers = layers;
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = layers.ids().indexOf(other);
        if (index < 0) throw new IllegalArgumentException("Unknown layer " + other);
        layers.add(index + 1, id, layer);
    }
}
