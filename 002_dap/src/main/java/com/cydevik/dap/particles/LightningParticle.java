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

        // Lifetime is 5 plus a random 0 to 19 ticks, so it always lasts at least 5.
        this.f_107225_ = 5 + this.f_107223_.m_188503_(20); // Живет 5-24 тика
        // Multiplies by 1, so the base size stays as it is.
        this.f_107663_ *= 1F;
        this.f_107226_ = 0.0F; // Без гравитации
        this.f_107216_ = pYSpeed * 0.12; // Скорость подъема уменьшена

        m_108339_(spriteSet);
    }

    @Override
    public @NotNull ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_; // TRANSLUCENT
    }

    /**
     * Factory that the client particle engine calls to build this particle from a spawned type.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Nullable
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double pX, double pY, double pZ,
                                double pXSpeed, double pYSpeed, double pZSpeed) {
            return new LightningParticle(level, pX, pY, pZ, spriteSet, pXSpeed, pYSpeed, pZSpeed);
        }
    }
}
