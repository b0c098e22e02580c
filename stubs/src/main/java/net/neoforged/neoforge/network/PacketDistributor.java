// Stand-in (stubs/) for NeoForge's packet distributor. The integrated server and its client share
// this JVM: a payload for the player is encoded, decoded and handled on the client side.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !client.player.getUUID().equals(player.getUUID())) return;
        IPayloadContext context = new IPayloadContext() {
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                return client.execute(task);
            }
        };
        NetworkRegistry.deliverToClient(payload, context);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliverToClient(p, context);
    }
}
