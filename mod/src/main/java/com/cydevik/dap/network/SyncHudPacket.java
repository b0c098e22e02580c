/*
 * Carries the active perk and its level from the server to the client, and writes them into the
 * client's HudState. The codec writes the enum and then the int, and reads them back in that same
 * order, so the encode and decode lambdas must always change together. handle defers the update
 * through enqueueWork, so the static HudState fields change on the game thread rather than the
 * network thread.
 */
package com.cydevik.dap.network;

import com.cydevik.dap.client.HudState;
import com.cydevik.dap.utils.PerkType;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record SyncHudPacket(PerkType perkType, int level) implements CustomPacketPayload {

    // Paketin benzersiz kimliği
    public static final Type<SyncHudPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dap", "sync_hud"));

    // Veriyi yazan ve okuyan "StreamCodec"
    public static final StreamCodec<FriendlyByteBuf, SyncHudPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> { // Encode
                // writeEnum stores the constant's ordinal, so reordering PerkType constants breaks
                // decoding between builds that differ.
                buffer.writeEnum(packet.perkType());
                buffer.writeInt(packet.level());
            },
            (buffer) -> { // Decode
                return new SyncHudPacket(
                        buffer.readEnum(PerkType.class),
                        buffer.readInt()
                );
            }
    );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // İstemci tarafında paket geldiğinde ne olacağı
    public static void handle(SyncHudPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Bu kod "Client" tarafında (Oyuncunun bilgisayarında) çalışır
            // HudState sınıfındaki değişkenleri güncelliyoruz
            HudState.activePerk = packet.perkType();
            HudState.perkLevel = packet.level();
        });
    }
}
