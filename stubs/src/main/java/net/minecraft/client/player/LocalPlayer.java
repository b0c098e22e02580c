// Stand-in (stubs/) for Minecraft's client-side player. With the integrated server in the same
// JVM, it mirrors the server player: same id and the same inventory, as the game keeps in sync.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, ServerPlayer mirrored) {
        super(level, mirrored.getScoreboardName());
        setUUID(mirrored.getUUID());
        shareInventory(mirrored);
    }
}
