package com.welbera.proto;

import com.welbera.RetWrap;

/**
 * One field of a parsed reply, as Packet.toMap hands it out.
 */
public class PacketSection {
    private final byte[] bytes;
    private final String format;

    public PacketSection(byte[] bytes, String format) {
        this.bytes = bytes;
        this.format = format;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * The number the field carries: ASCII hex digits as a hex number (an error "21" is 0x21),
     * anything else as a big-endian binary number.
     */
    public int autoInt() {
        for (byte b : bytes) {
            if (Character.digit((char) b, 16) < 0) return Util.b2i(bytes);
        }
        return bytes.length == 0 ? 0 : Util.a2i(bytes, 16);
    }

    /** The device's text for the code the field carries. */
    public String getInfo() {
        return RetWrap.transMsg(autoInt());
    }

    @Override
    public String toString() {
        return "X".equals(format) ? Util.bytes2HexString(bytes) : new String(bytes);
    }
}
