/*
 * Registers the mod's network payloads and offers a helper for sending one to a single player.
 * register hooks registerPackets onto the mod event bus, and when the payload registration event
 * fires, SyncHudPacket is declared as a server-to-client message. After that, sendToPlayer can
 * deliver it.
 */
package com.cydevik.dap.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModMessages {

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ModMessages::registerPackets);
    }

    private static void registerPackets(final RegisterPayloadHandlersEvent event) {
        // Both sides negotiate on this version string, so changing it makes peers with a different
        // value incompatible.
        final PayloadRegistrar registrar = event.registrar("1.0"); // Versiyon

        // Sunucudan İstemciye (playToClient)
        registrar.playToClient(
                SyncHudPacket.TYPE,
                SyncHudPacket.STREAM_CODEC,
                (packet, context) -> SyncHudPacket.handle(packet, context)
        );
    }

    // Paket Gönderme Kolaylaştırıcısı
    public static void sendToPlayer(CustomPacketPayload message, ServerPlayer player) {
        // PacketDistributor takes the player first, the reverse of this helper's argument order.
        PacketDistributor.sendToPlayer(player, message);
    }
}
