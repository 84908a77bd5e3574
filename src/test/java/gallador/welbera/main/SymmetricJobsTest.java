package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welbera.SydApi;
import com.welbera.proto.Util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInDevice;

/** Symmetric encryption and decryption (Q1, Q2) through the client, against the stand-in device. */
public class SymmetricJobsTest {
    static StandInDevice device;
    static SydApi api;
    static final SecureRandom RANDOM = new SecureRandom();

    @BeforeClass
    public static void startDevice() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        device = new StandInDevice(0);
        device.start();
        api = new SydApiBuilder().setIp("127.0.0.1").setPort(device.getPort()).build();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.stop();
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    @Test
    public void indexKeysRoundTripInEcbAndCbcWithAndWithoutPadding() {
        // API algorithm code and the index of a key of that algorithm: SM4 1, 3DES 2, AES 3
        int[][] algs = {{4, 1}, {1, 2}, {2, 3}};
        byte[] odd = random(21), whole = random(16);
        for (int[] a : algs) {
            String k = String.valueOf(a[1]);
            byte[] c = api.SYMEncryptData(a[0], k, odd);
            assertEquals(0, c.length % (a[0] == 1 ? 8 : 16));
            assertArrayEquals(odd, api.SYMDecryptData(a[0], k, c));
            c = api.SYMEncryptData_nofill(a[0], k, whole);
            assertEquals(16, c.length);
            assertArrayEquals(whole, api.SYMDecryptData_nofill(a[0], k, c));
            c = api.SYMEncryptDataCBC(a[0], k, odd);
            assertArrayEquals(odd, api.SYMDecryptDataCBC(a[0], k, c));
            c = api.SYMEncryptDataCBC(a[0], k, 0, whole);
            assertFalse(Arrays.equals(whole, c));
            assertArrayEquals(whole, api.SYMDecryptDataCBC(a[0], k, 0, c));
        }
    }

    @Test
    public void plainKeyGivesBouncyCastlesCipher() throws Exception {
        byte[] key = random(16), iv = random(16), data = random(37);
        Cipher bc = Cipher.getInstance("SM4/CBC/PKCS7Padding", "BC");
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        byte[] c = api.SYD_Encrypt_Data(1, null, data, iv, 1, key);
        assertArrayEquals(bc.doFinal(data), c);
        assertArrayEquals(data, api.SYD_Decrypt_Data(1, null, c, iv, 1, key));
    }

    @Test
    public void nofillOnPartBlockIsTheDevicesBadData() {
        assertEquals(0x15, ClientTest.code(() -> api.SYMEncryptData_nofill(4, "1", random(17))));
    }

    @Test
    public void unknownKeyIndexIsTheDevicesKeyNotFound() {
        assertEquals(0x21, ClientTest.code(() -> api.SYMEncryptData(4, "99", random(16))));
    }

    @Test
    public void fileEncryptedInCbcDecryptsToTheSameBytes() throws Exception {
        Path in = Files.createTempFile("sym", ".in"), enc = Files.createTempFile("sym", ".enc"),
                out = Files.createTempFile("sym", ".out");
        byte[] data = random(1000);
        Files.write(in, data);
        api.SM4EncryptFileDataCBC(4, "1", 1, 0, in.toString(), enc.toString());
        assertFalse(Arrays.equals(data, Files.readAllBytes(enc)));
        api.SM4DecryptFileDataCBC(4, "1", 1, 0, enc.toString(), out.toString());
        assertArrayEquals(data, Files.readAllBytes(out));
    }

    @Test
    public void stringRoundTripsByKeyIndex() {
        String text = "对称 round trip 123";
        String hex = api.SYMEncrytByKeyIndex("1", text);
        assertEquals(text, api.SYMDecrytByKeyIndex("1", hex));
    }

    @Test
    public void sm4ByIndexWithIvDecryptsInCbc() {
        byte[] data = random(40), iv = random(16);
        byte[] c = api.SYMSM4EncDataByIndex(0, "1", Util.bytes2HexString(iv), data);
        assertArrayEquals(data, api.SYD_Decrypt_Data(0, "1", c, iv, 1, null));
    }
}
