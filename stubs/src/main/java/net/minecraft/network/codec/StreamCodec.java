// Stand-in (stubs/) for Minecraft's stream codec: an encoder and a decoder of one value type.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B input) { return decoder.decode(input); }

            public void encode(B output, V value) { encoder.encode(output, value); }
        };
    }
}
