// Stand-in (stubs/) for the integrated server's level; particles it sends reach the client.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server = new MinecraftServer();

    public ServerLevel() {
        super(false);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /** The server's queued tasks run first, then the tick. */
    @Override
    public void tick() {
        server.runAllTasks();
        super.tick();
    }

    @Override
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        net.minecraft.client.Minecraft.getInstance().particleEngine.addParticles(particle, x, y, z, count, dx, dy, dz, speed);
        return count;
    }
}
