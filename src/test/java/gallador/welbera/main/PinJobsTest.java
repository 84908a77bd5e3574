/*
 * Checks PIN translation between keys and algorithms, and MIYA pledge MAC generation and
 * verification. clearBlock builds the format-01 PIN block, which encrypted puts under a device key
 * using the cipher's block size: 8 bytes for 3DES and 16 for SM4. Each translated result is
 * decrypted locally with the target key and compared with the clear block of the target size. Key
 * names "K00n" address index n: 1 is used as SM4, 2 as 3DES, and 7 and 8 are extra random keys
 * added before the tests.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.SydApi;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;


/** PIN translation (CA, CC) and pledges (4D41, 4D43) through the client, against the stand-in device. */
public class PinJobsTest extends DeviceJobs {
    /**
     * The PIN fits the one-digit length field clearBlock writes. The account has 12 digits.
     */
    static final String PIN = "123456", ACCOUNT = "400012345678";

    @BeforeClass
    public static void secondZpks() {
        // New random keys on every run: 24 bytes for the three-key 3DES key at 7 and 16 bytes for
        // the SM4 key at 8. They go into the device map before any test runs, so the translation
        // targets K007 and K008 exist.
        byte[] zpk = new byte[24], sm4 = new byte[16];
        new SecureRandom().nextBytes(zpk);
        new SecureRandom().nextBytes(sm4);
        device.keys.put(7, zpk); // a second 3DES key
        device.keys.put(8, sm4); // a second SM4 key
    }
    /** The clear format-01 block: "0", length, PIN, F... XOR "0000" and the account, 0... (size bytes). */
    static byte[] clearBlock(String pin, int size) {
        // For PIN "123456" and size 8, the PIN field is "06123456FFFFFFFF" and the account field
        // is "0000400012345678", and the two are XORed byte by byte. Size 16 takes 32 hex
        // characters of each string.
        String p = ("0" + pin.length() + pin + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(0, 2 * size);
        String a = ("0000" + ACCOUNT + "0000000000000000").substring(0, 2 * size);
        byte[] x = Hex.decode(p), y = Hex.decode(a);
        for (int i = 0; i < x.length; i++) x[i] ^= y[i];
        return x;
    }

    /**
     * Encrypts or decrypts exactly one block, so the block must be the cipher's block size. The
     * key is the raw byte array at that index.
     */
    static byte[] ecb(BlockCipher e, int index, boolean encrypt, byte[] block) {
        e.init(encrypt, new KeyParameter((byte[]) device.keys.get(index)));
        byte[] out = new byte[block.length];
        e.processBlock(block, 0, out, 0);
        return out;
    }

    static String encrypted(BlockCipher e, int index, String pin) {
        // Returns upper-case hex, the form the translation calls take as input.
        return Hex.toHexString(ecb(e, index, true, clearBlock(pin, e.getBlockSize()))).toUpperCase();
    }

    @Test
    public void tpkToZpkGivesTheSamePinFromSm4To3des() {
        // The PIN comes in under the SM4 key K001 and must come out under the 3DES key K002. The
        // result therefore decrypts to the 8-byte clear block.
        String out = api.transPINFromTPKToZPK(encrypted(new SM4Engine(), 1, PIN), "K001", 1, 6, 0, 1, ACCOUNT, "K002");
        assertEquals(Hex.toHexString(clearBlock(PIN, 8)), Hex.toHexString(ecb(new DESedeEngine(), 2, false, Hex.decode(out))));
    }

    @Test
    public void zpkToZpkGivesTheSamePinFrom3desToSm4AndBack() {
        // 3DES K002 to SM4 K008 gives a 16-byte block. SM4 K001 to 3DES K007, with an 8-digit PIN,
        // gives an 8-byte block.
        String out = api.transPINFromZPKToZPK(encrypted(new DESedeEngine(), 2, "1234"), "K002", 0, 4, 1, 1, ACCOUNT, "K008");
        assertEquals(Hex.toHexString(clearBlock("1234", 16)), Hex.toHexString(ecb(new SM4Engine(), 8, false, Hex.decode(out))));
        out = api.transPINFromZPKToZPK(encrypted(new SM4Engine(), 1, "12345678"), "K001", 1, 8, 0, 1, ACCOUNT, "K007");
        assertEquals(Hex.toHexString(clearBlock("12345678", 8)), Hex.toHexString(ecb(new DESedeEngine(), 7, false, Hex.decode(out))));
    }

    @Test
    public void transPinFrOneKeyToAnoGivesTheSamePinUnderKeyA() {
        byte[] out = api.transPinFrOneKeyToAno("K002", "K007", 1, ACCOUNT, encrypted(new DESedeEngine(), 2, PIN));
        // The result is hex text in ASCII bytes, so it is decoded before decrypting.
        byte[] block = Hex.decode(new String(out, StandardCharsets.US_ASCII));
        assertEquals(Hex.toHexString(clearBlock(PIN, 8)), Hex.toHexString(ecb(new DESedeEngine(), 7, false, block)));
        out = api.transPinFrOneKeyToAno("K001", "K008", 2, ACCOUNT, encrypted(new SM4Engine(), 1, PIN));
        block = Hex.decode(new String(out, StandardCharsets.US_ASCII));
        assertEquals(Hex.toHexString(clearBlock(PIN, 16)), Hex.toHexString(ecb(new SM4Engine(), 8, false, block)));
    }

    static String mac(BlockCipher e, int index, boolean pad, byte[] data, int digits) {
        // With pad set, ISO 7816-4 padding appends 0x80 and zeros, and always adds a block when
        // the data fills whole blocks. Without it, only a partial last block is zero-filled. The
        // MAC is a whole block, cut to the given number of hex digits: 3DES gives 16 digits, of
        // which 8 are kept here.
        CBCBlockCipherMac m = pad ? new CBCBlockCipherMac(e, e.getBlockSize() * 8, new ISO7816d4Padding())
                : new CBCBlockCipherMac(e, e.getBlockSize() * 8);
        m.init(new KeyParameter((byte[]) device.keys.get(index)));
        m.update(data, 0, data.length);
        byte[] out = new byte[m.getMacSize()];
        m.doFinal(out, 0);
        return Hex.toHexString(out).toUpperCase().substring(0, digits);
    }

    @Test
    public void pledgeIsVerifiedAndRefusedForAlteredData() {
        byte[] data = "pay 100.00 to 6222".getBytes(StandardCharsets.US_ASCII);
        // The default pledge must equal the padded 3DES MAC cut to 8 hex digits. Flipping one bit
        // of the data must make verification fail.
        String miya = api.GenerateMIYA("K002", 0, 0, data);
        assertEquals(mac(new DESedeEngine(), 2, true, data, 8), miya);
        assertTrue(api.VerifyMIYA("K002", 0, 0, miya, data));
        data[0] ^= 1;
        assertFalse(api.VerifyMIYA("K002", 0, 0, miya, data));
    }

    @Test
    public void pledgeCarriesFuncAndCoso() {
        byte[] data = "0123456789ABCDEF0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        // The data is exactly two SM4 blocks, so MIYA_FULL_WEAK adds no padding, while
        // MIYA_FULL_FORCE would add a whole 0x80 block. That is why verifying with FORCE must
        // fail.
        String miya = api.GenerateMIYA("K001", 1, 1, data, SydApi.MIYA_FULL_WEAK, SydApi.MIYA_MAC_LEN_8);
        assertEquals(mac(new SM4Engine(), 1, false, data, 8), miya);
        assertTrue(api.VerifyMIYA("K001", 1, 1, miya, data, SydApi.MIYA_FULL_WEAK, SydApi.MIYA_MAC_LEN_8));
        assertFalse(api.VerifyMIYA("K001", 1, 1, miya, data, SydApi.MIYA_FULL_FORCE, SydApi.MIYA_MAC_LEN_8));
        for (byte coso : new byte[] {SydApi.MIYA_MAC_LEN_4, SydApi.MIYA_MAC_LEN_16}) {
            miya = api.GenerateMIYA("K002", 0, 0, data, SydApi.MIYA_FULL_FORCE, coso);
            // MIYA_MAC_LEN_4 keeps 4 hex digits and MIYA_MAC_LEN_16 keeps all 16 digits of the
            // 3DES block.
            assertEquals(mac(new DESedeEngine(), 2, true, data, coso == SydApi.MIYA_MAC_LEN_4 ? 4 : 16), miya);
            assertTrue(api.VerifyMIYA("K002", 0, 0, miya, data, SydApi.MIYA_FULL_FORCE, coso));
        }
    }

    @Test
    public void unknownKeyGivesTheDeviceCode() {
        // K099 names no key, so each PIN and pledge call must fail with 0x21.
        String in = encrypted(new DESedeEngine(), 2, PIN);
        assertEquals(0x21, ClientTest.code(() -> api.transPINFromTPKToZPK(in, "K099", 0, 6, 0, 1, ACCOUNT, "K002")));
        assertEquals(0x21, ClientTest.code(() -> api.transPINFromZPKToZPK(in, "K099", 0, 6, 0, 1, ACCOUNT, "K002")));
        assertEquals(0x21, ClientTest.code(() -> api.GenerateMIYA("K099", 0, 0, new byte[8])));
        assertEquals(0x21, ClientTest.code(() -> api.VerifyMIYA("K099", 0, 0, "00000000", new byte[8])));
    }
}
