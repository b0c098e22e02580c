// Stand-in (stubs/) for Minecraft's mob effects that the mod applies: regeneration heals every
// 50 >> amplifier ticks, instant damage hurts 6 << amplifier (scaled by the cloud's 0.5).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffects {
    /**
     * Unlike Minecraft's speed effect, this one adds no movement-speed attribute modifier.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = BuiltInRegistries.MOB_EFFECT.register("speed",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF));
    public static final Holder<MobEffect> REGENERATION = BuiltInRegistries.MOB_EFFECT.register("regeneration",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
                @Override
                public boolean applyEffectTick(LivingEntity entity, int amplifier) {
                    entity.heal(1.0f);
                    return true;
                }

                @Override
                public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                    int interval = 50 >> amplifier;
                    return interval == 0 || duration % interval == 0;
                }
            });
    public static final Holder<MobEffect> HARM = BuiltInRegistries.MOB_EFFECT.register("instant_damage",
            new MobEffect(MobEffectCategory.HARMFUL, 0xA9656A) {
                @Override
                public boolean isInstantenous() {
                    return true;
                }

                @Override
                public void applyInstantenousEffect(Entity source, Entity indirect, LivingEntity entity, int amplifier, double health) {
                    // This stub hurts every living entity, while Minecraft's instant damage heals
                    // undead mobs such as zombies.
                    entity.hurt(entity.damageSources().indirectMagic(source, indirect), (int) (health * (6 << amplifier) + 0.5));
                }
            });
}
