/*
 * Defines a gravity-free particle of default size that lives 5 to 24 ticks and drifts upward at
 * 12% of the requested vertical speed; the nested Provider, built with the sprite set, creates one
 * per spawn request and keeps no other state.
 */
package com.cydevik.dap.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LightningParticle extends TextureSheetParticle {

    protected LightningParticle(ClientLevel level, double pX, double pY, double pZ, SpriteSet spriteSet,
                                double pXSpeed, double pYSpeed, double pZSpeed) {
        super(level, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);

        this.lifetime = 5 + this.random.nextInt(20); // Живет 5-24 тика
        // Multiplying by 1 leaves the superclass's quad size unchanged, unlike the corruption
        // particle, which halves it.
        this.quadSize *= 1F;
        this.gravity = 0.0F; // Без гравитации
        // With pYSpeed 0.5 this sets yd to 0.06; x and z speeds keep what the superclass assigned.
        this.yd = pYSpeed * 0.12; // Скорость подъема уменьшена

        // No colour is set, so the sprite is drawn with the superclass's default tint.
        setSpriteFromAge(spriteSet);
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; // TRANSLUCENT
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Nullable
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double pX, double pY, double pZ,
                                double pXSpeed, double pYSpeed, double pZSpeed) {
            return new LightningParticle(level, pX, pY, pZ, spriteSet, pXSpeed, pYSpeed, pZSpeed);
        }
    }
}
