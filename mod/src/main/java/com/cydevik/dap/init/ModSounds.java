/*
 * Registers the mod's sound events under "dap", each built by registerSoundEvents from one name;
 * AMMO_RECEIVED is registered under the path "mulligan_proc", so the field name and the sound id
 * differ.
 */
package com.cydevik.dap.init;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "dap");

    public static final Supplier<SoundEvent> ELECTRICITY = registerSoundEvents("electricity");
    public static final Supplier<SoundEvent> AMMO_RECEIVED = registerSoundEvents("mulligan_proc");

    /**
     * The same name becomes both the registry entry and the sound's resource location, giving
     * dap:<name>; a variable-range event's hearing distance scales with the volume it is played
     * at.
     */
    private static Supplier<SoundEvent> registerSoundEvents(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("dap",name)));
    }

    /**
     * Attaches SOUND_EVENTS to the mod event bus; the suppliers above resolve only after this.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
