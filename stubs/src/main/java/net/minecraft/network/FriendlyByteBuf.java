// Stand-in for Minecraft's network buffer: big-endian bytes written then read in order.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int written, read;

    public FriendlyByteBuf() {}

    public FriendlyByteBuf(byte[] bytes) {
        data = bytes;
        written = bytes.length;
    }

    public byte[] bytes() { return Arrays.copyOf(data, written); }

    public FriendlyByteBuf writeByte(int v) {
        if (written == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[written++] = (byte) v;
        return this;
    }

    public short readUnsignedByte() {
        if (read >= written) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return (short) (data[read++] & 0xFF);
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readUnsignedByte() != 0; }

    public FriendlyByteBuf writeLong(long v) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (v >>> shift));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = v << 8 | readUnsignedByte();
        return v;
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(v >>> shift);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | readUnsignedByte();
        return v;
    }

    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** Each coordinate as its own int. */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { return writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ()); }
    /**
     * Reads back twelve bytes, where Minecraft packs a position into one eight-byte long.
     */
    public BlockPos readBlockPos() { return new BlockPos(readInt(), readInt(), readInt()); }

    /**
     * The length goes as a four-byte int with no maximum, whereas Minecraft writes a VarInt length
     * and rejects strings over its limit.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }

    public String readUtf() {
        byte[] b = new byte[readInt()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) readUnsignedByte();
        return new String(b, StandardCharsets.UTF_8);
    }
}
