// Stand-in (stubs/) for Minecraft's packet buffer: bytes written and read back in order
// (enums as their ordinal in a var-int, ints as four bytes).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

/**
 * A buffer made empty only writes and one made from bytes only reads; reads never see what the
 * same instance wrote, unlike the game's single read-write buffer.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int readIndex;

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf(byte[] bytes) {
        this.in = bytes;
    }

    public byte[] toByteArray() { return out.toByteArray(); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            if (shift > 28) throw new IllegalStateException("VarInt too big");
        }
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) out.write(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    private byte readByte() {
        if (in == null || readIndex >= in.length) throw new IndexOutOfBoundsException("Read past the end of the packet");
        return in[readIndex++];
    }
}
