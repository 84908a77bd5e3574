/*
 * Drives DataEncryptDecryptPacket through toSendPack and checks the bytes it writes: a 5000-byte
 * message split into three frames, each with its own chunk length, a hex message whose length
 * counts bytes, and IV lengths checked against the chosen algorithm.
 */
package com.welbera.trans.pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welbera.SydApiException;
import com.welbera.trans.AlgorithmType;
import com.welbera.trans.DataType;
import com.welbera.trans.FullEndType;
import com.welbera.trans.FullMode;
import com.welbera.trans.KeyType;
import com.welbera.trans.PacketSN;
import com.welbera.trans.RoundType;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class DataEncryptDecryptPacketTest {

    @Test
    public void longMessageIsSplitIntoHeadMiddleAndTail() {
        DataEncryptDecryptPacket p = new DataEncryptDecryptPacket();
        p.setKey("K0001".getBytes());
        p.setFullMode(FullMode.HUNGRY, FullEndType.PKCS5_PKCS7, "8", "000");
        byte[] msg = new byte[5000];
        Arrays.fill(msg, (byte) 'm');
        p.setMessage(DataType.BIN, msg);
        PacketSN sn = PacketSN.gen("split-test");

        ByteBuffer bb = p.toSendPack(sn);
        // toSendPack leaves the buffer at its write position, so it must be flipped before the
        // frames are read back from the start.
        bb.flip();
        String[] types = {"1", "2", "3"};
        for (int i = 0; i < 3; i++) {
            // Each frame opens with a two-byte big-endian length; the 0xFF masks keep bytes of
            // 0x80 and above from turning negative.
            int len = ((bb.get() & 0xFF) << 8) | (bb.get() & 0xFF);
            byte[] body = new byte[len];
            bb.get(body);
            assertArrayEquals(sn.getSn().array(), Arrays.copyOfRange(body, 0, 8));
            assertEquals("E0", new String(body, 8, 2));
            assertEquals(types[i], new String(body, 10, 1));
            // 3-digit hex length of the chunk, then the chunk; the last holds the 904 remaining bytes
            int at = len - (i < 2 ? 2048 : 904) - 3;
            // The three digits sit just before the chunk, which runs to the end of the body: 2048
            // is hex 800 and 904 is hex 388.
            assertEquals(i < 2 ? "800" : "388", new String(body, at, 3));
            assertEquals('m', body[len - 1]);
        }
        // Nothing left over means the 5000 bytes went into exactly three frames.
        assertEquals(0, bb.remaining());
    }

    @Test
    public void hexMessageLengthCountsBytes() {
        DataEncryptDecryptPacket p = new DataEncryptDecryptPacket();
        p.setKey("K0001".getBytes());
        p.setFullMode(FullMode.HUNGRY, FullEndType.PKCS5_PKCS7, "8", "000");
        p.setMessage(DataType.HEX, "00112233445566778899AABBCCDDEEFF".getBytes());
        ByteBuffer bb = p.toSendPack(PacketSN.gen("hex-test"));
        // The buffer is not flipped here, so its position is the number of bytes written.
        byte[] b = Arrays.copyOf(bb.array(), bb.position());
        // 32 hex characters are 16 bytes
        assertEquals("010", new String(b, b.length - 32 - 3, 3));
    }

    @Test
    public void ivLengthFollowsTheAlgorithm() {
        DataEncryptDecryptPacket p = new DataEncryptDecryptPacket();
        p.setRoundType(RoundType.CBC);
        p.setKeyType(KeyType.ZEK);
        p.setAlgType(AlgorithmType.ENCRYPT_AES);
        byte[] iv = new byte[32];
        p.setIv(iv);
        p.setAlgType(AlgorithmType.DECRYPT_DES);
        // The 32-byte IV that AES took is refused once DES is chosen, with return code 65535,
        // while 16 bytes pass.
        assertEquals(65535, assertThrows(SydApiException.class, () -> p.setIv(iv)).getRetCode());
        p.setIv(new byte[16]);
    }
}
