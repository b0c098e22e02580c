/*
 * Declares the mod's sound events in the "dap" namespace through a deferred register, which
 * register attaches to the mod event bus.
 */
package com.cydevik.dap.sound;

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
    /**
     * The registry name differs from the field name: this sound is registered as "mulligan_proc",
     * which is the id the sound definitions must use.
     */
    public static final Supplier<SoundEvent> AMMO_RECEIVED = registerSoundEvents("mulligan_proc");

    /**
     * Uses the same name for the registry entry and the sound id. A variable-range event lets the
     * audible distance follow the volume the sound is played at.
     */
    private static Supplier<SoundEvent> registerSoundEvents(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("dap", name)));
    }

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
