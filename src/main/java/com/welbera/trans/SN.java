/*
 * Counter starting at 0. next writes the current value as 8 big-endian bytes and then increments,
 * so the first call ends in 0x00 and the second in 0x01. It is synchronized, so callers never
 * share a value, and callers read the bytes through array().
 */
package com.welbera.trans;

import java.nio.ByteBuffer;

class SN{
    private long sn=0;
    synchronized ByteBuffer next() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put((byte) ((sn >>> 56) & 0xFF));
        bb.put((byte) ((sn >>> 48) & 0xFF));
        bb.put((byte) ((sn >>> 40) & 0xFF));
        bb.put((byte) ((sn >>> 32) & 0xFF));
        bb.put((byte) ((sn >>> 24) & 0xFF));
        bb.put((byte) ((sn >>> 16) & 0xFF));
        bb.put((byte) ((sn >>> 8) & 0xFF));
        bb.put((byte) ((sn >>> 0) & 0xFF));
        sn++;
        return bb;
    }
}
