// Stand-in (stubs/) for the integrated server's level; particles it sends reach the client.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    @Override
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        net.minecraft.client.Minecraft.getInstance().particleEngine.addParticles(particle, x, y, z, count, dx, dy, dz, speed);
        return count;
    }
}
