/*
 * Registers the mod's mob effects under the "dap" namespace through a deferred register, so each
 * effect is created only when register attaches MOB_EFFECTS to the mod event bus and registration
 * runs.
 */
package com.cydevik.dap.init;

import com.cydevik.dap.effect.CorruptionEffect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(
                    BuiltInRegistries.MOB_EFFECT,
                    "dap"
            );

    /**
     * Held as a Holder so callers can pass it straight to MobEffectInstance, as NecroExplosion
     * does through addPotionEffect; it is a harmful-category effect.
     */
    public static final Holder<MobEffect> CORRUPTION =
            MOB_EFFECTS.register("corruption", () -> new CorruptionEffect(MobEffectCategory.HARMFUL, 0xA700));


    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
