/*
 * Checks the device's SM3 hash and MAC jobs by recomputing each expected value locally with Bouncy
 * Castle and comparing the results. For hashes that take a user id and a public key, the helpers
 * build the SM2 Z value, which is SM3 over the id length in bits, the id, curve a and b, the
 * generator and the public point, each coordinate padded to 32 bytes. Such a hash is then checked
 * as SM3(Z || data). Keys come from the inherited device's key map by index, so local and device
 * computations use the same key material. Failing calls are checked through ClientTest.code, which
 * gives the code a call fails with.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welbera.DaToSHCA;
import com.welbera.RetWrap;
import com.welbera.proto.Util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;


/** SM3 and MAC jobs against the stand-in device, each result recomputed with Bouncy Castle. */
public class HashMacJobsTest extends DeviceJobs {
    /**
     * 55 bytes, which is not a multiple of the 8- or 16-byte block, so every MAC test ends on a
     * partial last block that has to be padded.
     */
    static final byte[] DATA = "the quick brown fox jumps over the lazy dog, twice over".getBytes(StandardCharsets.UTF_8);

    /**
     * Returns the raw map entry. Callers cast it to byte[] for symmetric keys (1, 2) or to KeyPair
     * for asymmetric ones (4, 10), so the index decides the cast.
     */
    static Object deviceKey(int index) {
        return device.keys.get(index);
    }

    /**
     * Feeding the parts in order gives the SM3 of their concatenation. This lets Z and the data be
     * hashed as Z || data without building a joined array.
     */
    static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] p : parts) d.update(p, 0, p.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /**
     * Fixes a non-negative value to exactly 32 big-endian bytes. toByteArray adds a leading 0x00
     * sign byte when the top bit is set: 33 bytes give n = 32 and a copy starting at offset 1,
     * which drops the sign byte. A 31-byte value is copied to offset 1, leaving r[0] = 0.
     */
    static byte[] b32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, r, 32 - n, n);
        return r;
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    static byte[] z(byte[] id, ECPoint q) {
        // sm2p256v1 is the curve the device's SM2 keys use. Both points are normalized so their
        // affine coordinates are defined before they are read.
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        ECPoint g = p.getG().normalize();
        q = q.normalize();
        // ENTL is the id length in bits as two big-endian bytes. An 18-byte id gives 144 bits, so
        // the bytes are 0x00 and 0x90.
        return sm3(new byte[] {(byte) (id.length * 8 >> 8), (byte) (id.length * 8)}, id,
                b32(p.getCurve().getA().toBigInteger()), b32(p.getCurve().getB().toBigInteger()),
                b32(g.getAffineXCoord().toBigInteger()), b32(g.getAffineYCoord().toBigInteger()),
                b32(q.getAffineXCoord().toBigInteger()), b32(q.getAffineYCoord().toBigInteger()));
    }

    /**
     * The public point of the SM2 pair the device holds at index 4, which most SM3-with-id tests
     * hash against.
     */
    static ECPoint q4() throws Exception {
        return ((ECPublicKey) ((KeyPair) deviceKey(4)).getPublic()).getQ().normalize();
    }

    /**
     * Builds 128 hex characters of x followed by y, each 32 bytes. This is the public-key form
     * SM3HashSNaId takes, and it is decoded back to 64 bytes for the stepwise hash.
     */
    static String xy(ECPoint q) {
        return Util.bytes2HexString(b32(q.getAffineXCoord().toBigInteger()))
                + Util.bytes2HexString(b32(q.getAffineYCoord().toBigInteger()));
    }

    @Test
    public void plainSm3IsBouncyCastles() {
        // With no id and no key, the device hash must be plain SM3 of the data.
        assertArrayEquals(sm3(DATA), api.SM3Hash(DATA));
    }

    @Test
    public void sm3WithUserIdAndPublicKeyHashesZFirst() throws Exception {
        byte[] id = "ALICE123@YAHOO.COM".getBytes(StandardCharsets.US_ASCII);
        // Two entry points must give the same SM3(Z || DATA): one takes the public key as hex, the
        // other takes key index "4", flag 1 and the id bytes.
        byte[] expected = sm3(z(id, q4()), DATA);
        assertArrayEquals(expected, api.SM3HashSNaId(xy(q4()), "ALICE123@YAHOO.COM", DATA));
        assertArrayEquals(expected, api.SM3Hash("4", DATA, 1, id));
    }

    @Test
    public void stepwiseSm3EqualsOneShot() throws Exception {
        byte[] pk = Util.hexString2Bytes(xy(q4()));
        // Step 1 takes the id, the public key and the first 10 bytes, and returns the running
        // state under "filterData". Each later step needs the previous state passed back in; step
        // 2 adds bytes 10 to 30 and step 3 adds the rest and returns "hash". Without state, step 2
        // fails with 0x15, as the last test shows.
        RetWrap r = api.SM3Hash(1, "ALICE", pk, Arrays.copyOfRange(DATA, 0, 10), null);
        r = api.SM3Hash(2, null, null, Arrays.copyOfRange(DATA, 10, 30), (byte[]) r.get("filterData"));
        r = api.SM3Hash(3, null, null, Arrays.copyOfRange(DATA, 30, DATA.length), (byte[]) r.get("filterData"));
        assertArrayEquals(sm3(z("ALICE".getBytes(StandardCharsets.US_ASCII), q4()), DATA), (byte[]) r.get("hash"));
    }

    @Test
    public void sm3WithTheKeyOfAPairGeneratedAtIndex10() throws Exception {
        // Type 1 with 256 bits makes an SM2 pair at index 10. The test then reads the new pair
        // from the device map, so it checks that the hash uses the newly generated key.
        api.SM2OrRSAGenKeyPair(1, "10", 256);
        ECPoint q = ((ECPublicKey) ((KeyPair) deviceKey(10)).getPublic()).getQ();
        byte[] id = "ALICE".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(sm3(z(id, q), DATA), api.SM3Hash("10", DATA, 1, id));
    }

    @Test
    public void daToShcaStepwiseSm3OfFifteenThousandBytesWithTheKeyItGets() throws Exception {
        // Random is seeded with 7, so the data is the same on every run. The 15000 bytes are sent
        // in three updates of 5000.
        byte[] data = new byte[15000];
        new java.util.Random(7).nextBytes(data);
        DaToSHCA da = new DaToSHCA();
        DaToSHCA.da_handle h = new DaToSHCA.da_handle();
        da.DA_OpenHsmServer(h, "127.0.0.1", device.getPort());
        // SM3_Init gets no id, only the encoded public key of pair 4, so the expected value is
        // built with SignatureJobsTest.DEFAULT_ID.
        da.SM3_Init(h, da.DA_GetSM2PublicKey(h, 4).getEncoded());
        for (int at = 0; at < data.length; at += 5000) {
            da.SM3_Updata(h, Arrays.copyOfRange(data, at, at + 5000));
        }
        assertArrayEquals(sm3(z(SignatureJobsTest.DEFAULT_ID, q4()), data), da.SM3_Final(h));
        da.DA_CloseHsmServer(h);
    }

    @Test
    public void hmacSm3UnderKeyIndex() throws Exception {
        // HMAC-SM3 keyed with the raw bytes at index 1. Passing key "1" with a null id makes the
        // device produce a keyed MAC rather than a Z-prefixed hash.
        HMac h = new HMac(new SM3Digest());
        h.init(new KeyParameter((byte[]) deviceKey(1)));
        h.update(DATA, 0, DATA.length);
        byte[] expected = new byte[32];
        h.doFinal(expected, 0);
        assertArrayEquals(expected, api.SM3Hash("1", null, DATA));
    }

    @Test
    public void sm4CbcMacAndItsCheck() throws Exception {
        // SM4 CBC-MAC with ISO 7816-4 padding gives a full 16-byte block. MACCalc, asked for
        // length 8, must return its first 8 bytes.
        CBCBlockCipherMac m = new CBCBlockCipherMac(new SM4Engine(), 128, new ISO7816d4Padding());
        m.init(new KeyParameter((byte[]) deviceKey(1)));
        m.update(DATA, 0, DATA.length);
        byte[] full = new byte[16];
        m.doFinal(full, 0);
        byte[] mac = api.MACCalc(2, 0, 1, 8, "K001", DATA);
        assertArrayEquals(Arrays.copyOf(full, 8), mac);
        // MACCheck takes the data already padded (0x80 then zeros to the block)
        byte[] padded = Arrays.copyOf(DATA, (DATA.length / 16 + 1) * 16);
        padded[DATA.length] = (byte) 0x80;
        api.MACCheck(0, 8, "K001", 2, padded, Util.bytes2HexString(mac));
        // Flipping the low bit of the first MAC byte must make MACCheck fail. ClientTest.code
        // expects the call to end in a code rather than return normally.
        mac[0] ^= 1;
        String wrong = Util.bytes2HexString(mac);
        ClientTest.code(() -> api.MACCheck(0, 8, "K001", 2, padded, wrong));
    }

    /** The whole last block of a zero-padded CBC-MAC with this IV, as upper-case hex. */
    static String cbcMac(Mac m, byte[] key, byte[] iv) {
        m.init(new ParametersWithIV(new KeyParameter(key), iv));
        m.update(DATA, 0, DATA.length);
        // Callers pass a MAC length equal to the cipher block, so getMacSize is the whole block:
        // 16 bytes for SM4 and 8 for 3DES.
        byte[] out = new byte[m.getMacSize()];
        m.doFinal(out, 0);
        // Upper-cased so the result compares equal to the hex strings the MAC jobs return.
        return Util.bytes2HexString(out).toUpperCase();
    }

    @Test
    public void cbcMacOfABlockWithIv() {
        // The IV is 16 bytes with only the first byte set to 7. The expected MAC uses the SM4 key
        // held at index 1.
        byte[] iv = new byte[16];
        iv[0] = 7;
        String expected = cbcMac(new CBCBlockCipherMac(new SM4Engine(), 128), (byte[]) deviceKey(1), iv);
        assertEquals(expected, api.MACCalc(1, 2, Util.bytes2HexString(iv), DATA.length, DATA, 16));
        // a short IV is filled with zero bytes to the block: 16 for SM4, 8 for 3DES
        expected = cbcMac(new CBCBlockCipherMac(new SM4Engine(), 128), (byte[]) deviceKey(1), Arrays.copyOf(new byte[] {1, 2}, 16));
        assertEquals(expected, api.MACCalc(1, 2, "0102", DATA.length, DATA, 16));
        // The key at index 2 is used as a 3DES key, so the block and the IV are 8 bytes: 01 02 and
        // six zeros.
        expected = cbcMac(new CBCBlockCipherMac(new DESedeEngine(), 64), (byte[]) deviceKey(2), Arrays.copyOf(new byte[] {1, 2}, 8));
        assertEquals(expected, api.MACCalc(2, 1, "0102", DATA.length, DATA, 16));
        expected = cbcMac(new CBCBlockCipherMac(new DESedeEngine(), 64), (byte[]) deviceKey(2), new byte[8]);
        // SYD_MAC_Data names the key as "K002" and returns the hex MAC as ASCII bytes. Its
        // expected value uses an 8-byte zero IV.
        assertEquals(expected, new String(api.SYD_MAC_Data(null, "K002", DATA, "3DES", 0, 0), StandardCharsets.US_ASCII));
    }

    @Test
    public void pbocMacX919() {
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        // Copying the key to 16 bytes makes ISO9797Alg3Mac use the two-key retail form: single DES
        // CBC under the first half, then a final step with both halves. A 24-byte key would
        // instead bring its third part into the final step.
        String expected = cbcMac(new ISO9797Alg3Mac(new DESEngine(), 64), Arrays.copyOf((byte[]) deviceKey(2), 16), iv);
        assertEquals(expected, api.calcPBOCMAC(0, 1, "K002", DATA, 0, iv));
    }

    @Test
    public void macOverUnknownKeyAndStepTwoWithoutState() {
        // "K099" names a key the device does not hold, which gives 0x21. An SM3 step 2 with no
        // state from step 1 gives 0x15.
        assertEquals(0x21, ClientTest.code(() -> api.MACCalc(2, 0, 1, 8, "K099", DATA)));
        assertEquals(0x15, ClientTest.code(() -> api.SM3Hash(2, null, null, DATA, null)));
    }
}
