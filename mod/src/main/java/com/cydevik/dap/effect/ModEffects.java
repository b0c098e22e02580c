/*
 * Registers the mod's mob effects under the "dap" namespace through a NeoForge deferred register;
 * register must be given the mod event bus, or the corruption entry is never created.
 */
package com.cydevik.dap.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "dap");

    /**
     * CorruptionEffect uses this holder when spreading itself; the supplier builds the effect at
     * registration time.
     */
    public static final Holder<MobEffect> CORRUPTION_EFFECT = MOB_EFFECTS.register("corruption",
            () -> new CorruptionEffect(
                    MobEffectCategory.HARMFUL,
                    0x00A700));

    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
