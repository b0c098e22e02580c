// Stand-in (stubs/) for NeoForge's payload registry: the codec and handler of each payload id.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new LinkedHashMap<>();

    static <T extends CustomPacketPayload> void registerToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_CLIENT.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null)
            throw new IllegalStateException("Duplicate payload " + type.id());
    }

    public static Set<ResourceLocation> clientboundIds() { return TO_CLIENT.keySet(); }

    /** Encodes the payload with its codec, decodes the bytes and hands the copy to its handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliverToClient(T payload, IPayloadContext context) {
        Registration<T> registration = (Registration<T>) TO_CLIENT.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf out = new FriendlyByteBuf();
        // The payload makes a round trip through an in-memory buffer, and its handler runs at once
        // on the calling thread. NeoForge instead writes the bytes to the connection and decodes
        // them on the receiving side.
        registration.codec().encode(out, payload);
        T received = registration.codec().decode(new FriendlyByteBuf(out.toByteArray()));
        registration.handler().handle(received, context);
    }
}
