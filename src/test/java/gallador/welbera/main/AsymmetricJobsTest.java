/*
 * Checks the device's SM2 and RSA public-key encryption and private-key decryption calls against
 * each other and against Bouncy Castle. It uses the SM2 pair the device holds at index 4 and the
 * RSA pair at index 6, read once before any test. Helpers turn those pairs into raw key bytes or
 * run Bouncy Castle directly, so ciphertexts cross between client and library in both directions.
 * Each test round-trips DATA and compares bytes, and the last test checks the device codes for
 * empty input, altered ciphertext and an unknown index.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welbera.proto.Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;


/** Public key encryption and private key decryption, SM2 at index 04 and RSA at 06. */
public class AsymmetricJobsTest extends DeviceJobs {
    /**
     * Taken from the device's own key map in deviceKeys, so they pair with the "04" and "06" index
     * strings passed to the client.
     */
    static KeyPair sm2;
    static KeyPair rsa;
    /**
     * A fixed 19-byte ASCII plaintext that every round trip must give back unchanged.
     */
    static final byte[] DATA = "public key job data".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void deviceKeys() {
        // The key map yields Object, so the cast is needed; the keys 4 and 6 match the "04" and
        // "06" strings the tests pass.
        sm2 = (KeyPair) device.keys.get(4);
        rsa = (KeyPair) device.keys.get(6);
    }
    /** The SM2 public key as X||Y. */
    static byte[] sm2Pk() {
        // getEncoded(false) gives the uncompressed point 0x04||X||Y, 65 bytes for this 256-bit
        // curve; copying bytes 1 to 65 drops the tag and leaves the 64-byte X||Y form.
        return java.util.Arrays.copyOfRange(((ECPublicKey) sm2.getPublic()).getQ().getEncoded(false), 1, 65);
    }

    static byte[] sm2Sk() {
        // asUnsignedByteArray left-pads with zeros, so a d whose top byte is zero still comes out
        // as 32 bytes.
        return BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) sm2.getPrivate()).getD());
    }

    /**
     * The mode sets the ciphertext layout, with hash C3 before or after C2. Encryption needs the
     * public key plus a SecureRandom for the ephemeral point, and decryption needs the private
     * key.
     */
    static byte[] bcSm2(boolean encrypt, SM2Engine.Mode mode, byte[] in) throws Exception {
        SM2Engine e = new SM2Engine(mode);
        e.init(encrypt, encrypt
                ? new ParametersWithRandom(ECUtil.generatePublicKeyParameter(sm2.getPublic()), new SecureRandom())
                : ECUtil.generatePrivateKeyParameter(sm2.getPrivate()));
        return e.processBlock(in, 0, in.length);
    }

    /**
     * PKCS#1 v1.5 through the BC provider. Encryption uses the public key and any other mode uses
     * the private key, so only ENCRYPT_MODE and DECRYPT_MODE make sense here.
     */
    static byte[] bcRsa(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        c.init(mode, mode == Cipher.ENCRYPT_MODE ? rsa.getPublic() : rsa.getPrivate());
        return c.doFinal(in);
    }

    @Test
    public void sm2CipherDecryptsByIndexAndByPrivateKey() {
        // SM2Encrypt returns Base64 text while SM2Decrypt takes raw bytes and an index, hence the
        // decode. The SYD_ pair works on raw bytes both ways and decrypts with the 32-byte private
        // key.
        assertArrayEquals(DATA, api.SM2Decrypt(Util.decodeBase64(api.SM2Encrypt(sm2Pk(), DATA)), "04"));
        assertArrayEquals(DATA, api.SYD_SM2_Decrypt(api.SYD_SM2_Encrypt(sm2Pk(), DATA), sm2Sk()));
        // The order-form ciphertext is Base64 text, opened both by index with order argument 2 and
        // by the Base64 private key.
        String order = api.SM2EncryptOrder(sm2Pk(), DATA);
        assertArrayEquals(DATA, api.SM2DecryptOrder(order, "04", 2));
        assertArrayEquals(DATA, api.SM2DecryptC(Util.encodeBase64(sm2Sk()), order));
    }

    @Test
    public void sm2CiphersAreInTheirOrderForBouncyCastle() throws Exception {
        // Shows that SYD_SM2_Encrypt output parses as C1C3C2, and that SM2EncryptOrder output,
        // once Base64-decoded, parses as C1C2C3.
        assertArrayEquals(DATA, bcSm2(false, SM2Engine.Mode.C1C3C2, api.SYD_SM2_Encrypt(sm2Pk(), DATA)));
        assertArrayEquals(DATA, bcSm2(false, SM2Engine.Mode.C1C2C3,
                Util.decodeBase64(api.SM2EncryptOrder(sm2Pk(), DATA))));
        // In the reverse direction, library ciphertexts in each layout must open through the
        // matching device call.
        assertArrayEquals(DATA, api.SM2Decrypt(bcSm2(true, SM2Engine.Mode.C1C3C2, DATA), "04"));
        assertArrayEquals(DATA, api.SM2DecryptOrder(
                Util.encodeBase64(bcSm2(true, SM2Engine.Mode.C1C2C3, DATA)), "04", 2));
    }

    @Test
    public void rsaCipherDecryptsByIndexAndWithBouncyCastle() throws Exception {
        // The public key goes in as Base64 of its DER SubjectPublicKeyInfo, and the ciphertext
        // comes back as Base64 text.
        String cipher = api.RSAEncrypt(Util.encodeBase64(rsa.getPublic().getEncoded()), DATA);
        assertArrayEquals(DATA, bcRsa(Cipher.DECRYPT_MODE, Util.decodeBase64(cipher)));
        assertArrayEquals(DATA, api.RSADecrypt("06", cipher));
        assertArrayEquals(DATA, api.RSADecryptC("06", Util.encodeBase64(bcRsa(Cipher.ENCRYPT_MODE, DATA))));
    }

    @Test
    public void byPkAndSkForRsaAndSm2() throws Exception {
        // Algorithm 1 is used with the RSA key and 2 with the SM2 key. Both take a Base64 DER
        // public key and return raw bytes.
        byte[] r = api.encryptByPk(1, Util.encodeBase64(rsa.getPublic().getEncoded()), DATA);
        assertArrayEquals(DATA, api.decryptBySk(1, "06", r));
        assertArrayEquals(DATA, api.decryptBySkC(1, "06", r));
        byte[] s = api.encryptByPk(2, Util.encodeBase64(sm2.getPublic().getEncoded()), DATA);
        // encryptByPk's SM2 output is read as C1C3C2, while decryptBySkC is fed a C1C2C3
        // ciphertext.
        assertArrayEquals(DATA, bcSm2(false, SM2Engine.Mode.C1C3C2, s));
        assertArrayEquals(DATA, api.decryptBySk(2, "04", s));
        assertArrayEquals(DATA, api.decryptBySkC(2, "04", bcSm2(true, SM2Engine.Mode.C1C2C3, DATA)));
    }

    @Test
    public void alteredCipherOrUnknownIndexGivesTheDeviceError() {
        // empty data is bad data, and the client's next call is still answered
        assertEquals(0x15, ClientTest.code(() -> api.SM2Encrypt(sm2Pk(), new byte[0])));
        // Flipping the low bit of the last byte alters C2 in this C1C3C2 layout, so the recovered
        // text no longer matches C3 and the test expects bad-data code 0x15.
        byte[] s = api.SYD_SM2_Encrypt(sm2Pk(), DATA);
        s[s.length - 1] ^= 1;
        assertEquals(0x15, ClientTest.code(() -> api.SM2Decrypt(s, "04")));
        byte[] r = api.encryptByPk(1, Util.encodeBase64(rsa.getPublic().getEncoded()), DATA);
        // A changed RSA ciphertext byte decrypts to a block whose PKCS#1 padding no longer checks,
        // giving 0x15 again.
        r[10] ^= 1;
        assertEquals(0x15, ClientTest.code(() -> api.decryptBySk(1, "06", r)));
        // No key at index 09 gives 0x21, a code apart from the 0x15 for bad data.
        assertEquals(0x21, ClientTest.code(() -> api.SM2Decrypt(api.SYD_SM2_Encrypt(sm2Pk(), DATA), "09")));
    }
}
