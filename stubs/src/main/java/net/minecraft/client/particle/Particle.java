// Stand-in (stubs/) for a client particle: position, motion, lifetime, colour.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * Unlike the game's Particle it has no tick, movement or drawing; toString shows render type,
 * colour and vertical speed.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0f, gCol = 1.0f, bCol = 1.0f;
    protected boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = (int) (4.0f / (random.nextFloat() * 0.9f + 0.1f));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public abstract ParticleRenderType getRenderType();

    @Override
    public String toString() {
        return String.format("%s rgb(%.2f,%.2f,%.2f) yd %.4f", getRenderType().name(), rCol, gCol, bCol, yd);
    }
}
