package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.welbera.SydApi;

import standin.StandInDevice;

public class ZYJobsTest {
    private StandInDevice device;
    private SydApi api;

    @Before
    public void start() throws Exception {
        device = new StandInDevice(0).start();
        api = new SydApiBuilder().setIp("127.0.0.1").setPort(device.getPort()).build();
    }

    @After
    public void stop() throws Exception {
        device.stop();
    }

    private static byte[] sm4(byte[] key, boolean encrypt, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", new BouncyCastleProvider());
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
        return c.doFinal(data);
    }

    @Test
    public void symEncryptUnderDispersedKeyAndBack() throws Exception {
        byte[] factor = "0123456789ABCDEF".getBytes(), data = "thirty-two bytes of plain text!!".getBytes();
        List<byte[]> a = Arrays.asList(factor);
        byte[] cipher = api.SYMEncryt(6, "1", 0, data, 0, a, new int[] {6}, null, null);
        byte[] dispersed = sm4((byte[]) device.keys.get(1), true, factor);
        assertArrayEquals(sm4(dispersed, true, data), cipher);
        assertArrayEquals(data, api.SYMDecryt(6, "1", 0, cipher, 0, a, new int[] {6}, null, null));
    }

    @Test
    public void macUnderDispersedKey() throws Exception {
        byte[] factor = "FEDCBA9876543210".getBytes(), data = "twenty bytes of data".getBytes();
        byte[] mac = api.genMAC(0, "1", 0, data, 6, Arrays.asList(factor), new int[] {6}, null, null, 8);
        Cipher c = Cipher.getInstance("SM4/CBC/NoPadding", new BouncyCastleProvider());
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sm4((byte[]) device.keys.get(1), true, factor), "SM4"), new IvParameterSpec(new byte[16]));
        byte[] cbc = c.doFinal(Arrays.copyOf(data, 32));
        assertArrayEquals(Arrays.copyOfRange(cbc, 16, 24), mac);
    }

    @Test
    public void signThenVerify() throws Exception {
        byte[] data = "to be signed".getBytes();
        byte[] sig = api.signData(0, 1, "4", data);
        Signature v = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        v.initVerify(((KeyPair) device.keys.get(4)).getPublic());
        v.update(data);
        assertTrue(v.verify(sig));
        assertTrue(api.verifySignData(0, 1, "4", data, sig));
        assertEquals(0x15, ClientTest.code(() -> api.verifySignData(0, 1, "5", data, sig)));
    }

    @Test
    public void asymEncryptThenDecrypt() throws Exception {
        byte[] data = "sixteen byte key".getBytes();
        byte[] cipher = api.ASYMEnData(0, 0, "6", data);
        Cipher c = Cipher.getInstance("RSA/NONE/PKCS1Padding", new BouncyCastleProvider());
        c.init(Cipher.DECRYPT_MODE, ((KeyPair) device.keys.get(6)).getPrivate());
        assertArrayEquals(data, c.doFinal(cipher));
        assertArrayEquals(data, api.ASYMDeData(0, 0, "6", cipher));
    }

    @Test
    public void pHashSha256() throws Exception {
        Mac h = Mac.getInstance("HmacSHA256");
        h.init(new SecretKeySpec("secret".getBytes(), "HmacSHA256"));
        byte[] a1 = h.doFinal("seed".getBytes()), a2 = h.doFinal(a1);
        byte[] expected = org.bouncycastle.util.Arrays.concatenate(h.doFinal(org.bouncycastle.util.Arrays.concatenate(a1, "seed".getBytes())),
                h.doFinal(org.bouncycastle.util.Arrays.concatenate(a2, "seed".getBytes())));
        assertArrayEquals(Arrays.copyOf(expected, 48), api.pHash("secret", "seed", 48));
    }

    @Test
    public void genRandom() {
        assertEquals(32, api.GenRandom(16).length());
    }

    @Test
    public void unknownKeyIndex() {
        assertEquals(0x21, ClientTest.code(() -> api.SYMEncryt(6, "99", 0, new byte[16], 0, null, null, null, null)));
    }
}
