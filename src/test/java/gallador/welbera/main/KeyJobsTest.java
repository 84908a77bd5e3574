package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.welbera.RetWrap;
import com.welbera.SydApi;
import com.welbera.SydApiException;

import standin.StandInDevice;

public class KeyJobsTest {
    private static StandInDevice device;
    private static SydApi api;

    @BeforeClass
    public static void start() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        device = new StandInDevice(0).start();
        api = new SydApiBuilder().setIp("127.0.0.1").setPort(device.getPort()).build();
    }

    @AfterClass
    public static void stop() throws Exception {
        device.stop();
    }

    private static boolean signsAndVerifies(String alg, String sig, RetWrap pair) throws Exception {
        KeyFactory f = KeyFactory.getInstance(alg, "BC");
        PrivateKey pri = f.generatePrivate(new PKCS8EncodedKeySpec((byte[]) pair.get(SydApi.RET_PRIVATE_KEY)));
        PublicKey pub = f.generatePublic(new X509EncodedKeySpec((byte[]) pair.get(SydApi.RET_PUBLIC_KEY)));
        Signature s = Signature.getInstance(sig, "BC");
        s.initSign(pri);
        s.update("data".getBytes());
        byte[] sg = s.sign();
        s.initVerify(pub);
        s.update("data".getBytes());
        return s.verify(sg);
    }

    @Test
    public void sm2KeyPairIsAPair() throws Exception {
        assertTrue(signsAndVerifies("EC", "SM3withSM2", api.SM2GenKeyPair()));
    }

    @Test
    public void rsaPairAtIndexIsWhatTheGetterReports() throws Exception {
        RetWrap pair = api.SM2OrRSAGenKeyPair(0, "7", 2048);
        assertTrue(signsAndVerifies("RSA", "SHA256withRSA", pair));
        assertArrayEquals((byte[]) pair.get(SydApi.RET_PUBLIC_KEY),
                java.util.Base64.getDecoder().decode(api.RSAGetPublicKeyC("7", 0)));
    }

    @Test
    public void sm2GetterGivesTheHeldKey() throws Exception {
        java.security.KeyPair held = (java.security.KeyPair) device.keys.get(4);
        assertArrayEquals(held.getPublic().getEncoded(),
                java.util.Base64.getDecoder().decode(api.SM2GetPublicKeyC("4", 0)));
    }

    @Test
    public void symmetricKeyKcvMatchesKey() throws Exception {
        RetWrap r = api.genSymmetricKey("000", 'X');
        String cipher = (String) r.get(SydApi.RET_CIPHER_KEY);
        assertEquals('X', cipher.charAt(0));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        byte[] key = c.doFinal(Hex.decode(cipher.substring(1)));
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        byte[] kcv = Arrays.copyOf(c.doFinal(new byte[8]), 8);
        assertEquals(Hex.toHexString(kcv).toUpperCase(), r.get(SydApi.RET_KCV));
    }

    @Test
    public void unknownAlgorithmGivesDeviceCode() {
        try {
            api.genSymmetricKey("000", 'Q');
            fail();
        } catch (SydApiException e) {
            assertEquals(0x15, e.getRetCode());
        }
    }

    @Test
    public void unknownIndexGivesDeviceCode() {
        try {
            api.SM2GetPublicKeyC("99", 0);
            fail();
        } catch (SydApiException e) {
            assertEquals(0x21, e.getRetCode());
        }
    }
}
