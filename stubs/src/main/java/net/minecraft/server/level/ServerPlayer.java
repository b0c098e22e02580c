// Stand-in (stubs/) for Minecraft's server-side player.
package net.minecraft.server.level;

import com.tacz.guns.api.entity.IGunOperator;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements IGunOperator {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }
}
