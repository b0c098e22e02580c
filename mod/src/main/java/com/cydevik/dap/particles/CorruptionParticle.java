/*
 * Defines a small, green, gravity-free particle that rises only slightly and lives under 20 ticks;
 * the client particle engine builds each one through the nested Provider, which passes its stored
 * sprite set to the constructor.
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

public class CorruptionParticle extends TextureSheetParticle {

    protected CorruptionParticle(ClientLevel level, double pX, double pY, double pZ,  SpriteSet spriteSet,
                                 double pXSpeed, double pYSpeed, double pZSpeed) {
        super(level, pX, pY, pZ, pXSpeed, pYSpeed, pZSpeed);

        // nextInt(20) gives 0 to 19 ticks, so a roll of 0 yields a zero-tick lifetime.
        this.lifetime = this.random.nextInt(20);
        this.quadSize *= 0.5F;
        this.gravity = 0.0F;
        // Keeps 1% of the requested vertical speed, e.g. 0.5 becomes 0.005; horizontal speeds stay
        // as the superclass set them.
        this.yd = pYSpeed * 0.01;
        setSpriteFromAge(spriteSet);
        // Only the green channel stays, at 0.75, tinting the sprite green.
        this.rCol = 0.0F;
        this.gCol = 0.75F;
        this.bCol = 0.0F;
    }

    @Override
    public @NotNull ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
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
            return new CorruptionParticle(level, pX, pY, pZ, spriteSet, pXSpeed, pYSpeed, pZSpeed);
        }
    }
}
