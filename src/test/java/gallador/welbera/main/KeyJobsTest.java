/*
 * Exercises the device's key jobs: SM2 and RSA pair generation, public and private key getters,
 * symmetric key generation, export and import, component composition, and moving a key from SM2
 * encryption to LMK encryption. Every result is rechecked with Bouncy Castle against material in
 * the inherited device's key map or its LMK. Symmetric keys returned under the LMK are decrypted
 * with 3DES ECB without padding and checked through their KCV, the key's encryption of a zero
 * block. Generated pairs come back in a RetWrap as PKCS#8 private and X.509 public encodings,
 * which are proven to match by signing and verifying locally.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import com.welbera.RetWrap;
import com.welbera.SydApi;


public class KeyJobsTest extends DeviceJobs {

    /**
     * Rebuilds both keys from the encodings the device returned, signs "data" with the private key
     * and verifies with the public one. The result is true only when the two keys belong to one
     * pair. Needs the "BC" provider registered.
     */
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
        // Both SM2 generator entry points must return matching halves.
        assertTrue(signsAndVerifies("EC", "SM3withSM2", api.SM2GenKeyPair()));
        assertTrue(signsAndVerifies("EC", "SM3withSM2", api.SYD_SM2GenKeyPair()));
    }

    @Test
    public void pairsAtAnIndexAreWhatTheGettersReportAndTheSignersUse() throws Exception {
        // Type 0 with 2048 bits makes an RSA pair at index 7. RSAGetPublicKeyC must return the
        // same X.509 encoding as upper-case hex. RSASignC addresses the key as "07", so a leading
        // zero must still select index 7.
        RetWrap rsa = api.SM2OrRSAGenKeyPair(0, "7", 2048);
        assertTrue(signsAndVerifies("RSA", "SHA256withRSA", rsa));
        byte[] pk = (byte[]) rsa.get(SydApi.RET_PUBLIC_KEY);
        assertEquals(Hex.toHexString(pk).toUpperCase(), api.RSAGetPublicKeyC("7", 0));
        Signature s = Signature.getInstance("SHA256withRSA", "BC");
        s.initVerify(KeyFactory.getInstance("RSA", "BC").generatePublic(new X509EncodedKeySpec(pk)));
        s.update("data".getBytes());
        assertTrue(s.verify(api.RSASignC("07", 0, 1, "data".getBytes())));

        // Type 1 with 256 bits makes an SM2 pair at index 8. The string-index and int-index
        // getters must both report its X.509 encoding.
        RetWrap sm2 = api.SM2OrRSAGenKeyPair(1, "8", 256);
        pk = (byte[]) sm2.get(SydApi.RET_PUBLIC_KEY);
        assertEquals(Hex.toHexString(pk).toUpperCase(), api.SM2GetPublicKeyC("8", 0));
        assertEquals(Hex.toHexString(pk).toUpperCase(), api.SM2GetPublicKeyC_QX(1, 8));
        // SM2SignC returns Base64 of a plain r || s signature, hence PlainDSAEncoding. With no
        // ParametersWithID, SM2Signer uses its default user id.
        SM2Signer v = new SM2Signer(PlainDSAEncoding.INSTANCE);
        v.init(false, ECUtil.generatePublicKeyParameter(KeyFactory.getInstance("EC", "BC").generatePublic(new X509EncodedKeySpec(pk))));
        v.update("data".getBytes(), 0, 4);
        assertTrue(v.verifySignature(java.util.Base64.getDecoder().decode(api.SM2SignC(1, "08", "data".getBytes(), null))));
    }

    @Test
    public void gettersGiveTheHeldKeysInHex() throws Exception {
        // Pairs 4 and 5 are already held by the device. The getters must report their X.509 public
        // encodings in upper-case hex.
        java.security.KeyPair held = (java.security.KeyPair) device.keys.get(4);
        assertEquals(Hex.toHexString(held.getPublic().getEncoded()).toUpperCase(), api.SM2GetPublicKeyC("4", 1));
        held = (java.security.KeyPair) device.keys.get(5);
        assertEquals(Hex.toHexString(held.getPublic().getEncoded()).toUpperCase(), api.SM2GetPublicKeyC_QX(0, 5));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        // SM2GetPrivateKeyC returns the private scalar encrypted under the LMK. Decrypting it and
        // reading the bytes as an unsigned big-endian number must give S, and leading zero bytes
        // do not change the value.
        byte[] d = c.doFinal(Hex.decode(api.SM2GetPrivateKeyC("5")));
        assertEquals(((java.security.interfaces.ECPrivateKey) held.getPrivate()).getS(), new java.math.BigInteger(1, d));
    }

    @Test
    public void symmetricKeyKcvMatchesKey() throws Exception {
        // The returned key text starts with the algorithm character, here 'X'. The rest is the key
        // encrypted under the LMK, in hex.
        RetWrap r = api.genSymmetricKey("000", 'X');
        String cipher = (String) r.get(SydApi.RET_CIPHER_KEY);
        assertEquals('X', cipher.charAt(0));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        byte[] key = c.doFinal(Hex.decode(cipher.substring(1)));
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // The KCV here is the whole 8-byte encryption of a zero block, which is 16 hex characters.
        byte[] kcv = Arrays.copyOf(c.doFinal(new byte[8]), 8);
        assertEquals(Hex.toHexString(kcv).toUpperCase(), r.get(SydApi.RET_KCV));
    }

    @Test
    public void unknownAlgorithmOrIndexGivesDeviceCode() {
        // 'Q' is not an algorithm the device accepts, which gives 0x15. Index 99 holds no key,
        // which gives 0x21.
        assertEquals(0x15, ClientTest.code(() -> api.genSymmetricKey("000", 'Q')));
        assertEquals(0x21, ClientTest.code(() -> api.SM2GetPublicKeyC("99", 0)));
        assertEquals(0x21, ClientTest.code(() -> api.SM2GetPrivateKeyC("99")));
    }

    @Test
    public void outputThenInputRestoresTheKey() throws Exception {
        // Key 2 is exported and its cipher text is imported as key 9. The KCV then counts only the
        // first 3 bytes (6 hex digits) of the zero-block encryption, and it must match for the
        // imported key and for a second export of key 9.
        RetWrap out = api.outputKey("", 'K', "2", "");
        assertEquals("SUCCESS", api.inputKey("", 'K', "9", (String) out.get(SydApi.RET_CIPHER_KEY)).get("result"));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) device.keys.get(9), "DESede"));
        assertEquals(Hex.toHexString(c.doFinal(new byte[8]), 0, 3).toUpperCase(), out.get(SydApi.RET_KCV));
        assertEquals(out.get(SydApi.RET_KCV), api.outputKey("", 'K', "9", "").get(SydApi.RET_KCV));
    }

    @Test
    public void genSymKeyAtIndexIsUsedThere() throws Exception {
        // The key generated at index 12 is used as a 16-byte SM4 key. SYMEncryptData with mode 4
        // on one zero block must equal SM4 ECB of that block.
        assertEquals("SUCCESS", api.genSymKey(0, "12", '0', "000").get("result"));
        Cipher c = Cipher.getInstance("SM4/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) device.keys.get(12), "SM4"));
        assertArrayEquals(c.doFinal(new byte[16]), api.SYMEncryptData(4, "12", 0, new byte[16]));
    }

    @Test
    public void genAndPrintSplitMakesAComponent() {
        // An unknown component type is reported as "ERROR" in the result rather than as a thrown
        // code.
        assertEquals("SUCCESS", api.genAndPrintSplit("000", '1').get("result"));
        assertEquals("ERROR", api.genAndPrintSplit("000", 'Q').get("result"));
    }

    @Test
    public void composedKeyIsTheXorOfTheComponents() throws Exception {
        // Each component is sent encrypted under the LMK with an 'X' prefix, and the two are
        // separated by a comma. The composed key must be the XOR of the clear components: the
        // first bytes give 0x01 ^ 0x00 = 0x01 and the second bytes 0x23 ^ 0x11 = 0x32.
        byte[] k1 = Hex.decode("0123456789ABCDEFFEDCBA9876543210"), k2 = Hex.decode("00112233445566778899AABBCCDDEEFF");
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        RetWrap r = api.genComposeKey("X" + Hex.toHexString(c.doFinal(k1)) + ",X" + Hex.toHexString(c.doFinal(k2)), '1', "");
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) key[i] = (byte) (k1[i] ^ k2[i]);
        assertEquals("X" + Hex.toHexString(c.doFinal(key)).toUpperCase(), r.get(SydApi.RET_CIPHER_KEY));
        // The String[] overload takes the components and the type as separate strings and must
        // give the same cipher key.
        assertEquals(r.get(SydApi.RET_CIPHER_KEY), api.genComposeKey(new String[] {"X" + Hex.toHexString(c.doFinal(k1))
                + ",X" + Hex.toHexString(c.doFinal(k2)), "1"}).get(SydApi.RET_CIPHER_KEY));
        // The cipher is re-keyed with the clear composed key, so the KCV is its full 8-byte
        // encryption of a zero block.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        assertEquals(Hex.toHexString(c.doFinal(new byte[8])).toUpperCase(), r.get(SydApi.RET_KCV));
    }

    @Test
    public void keyUnderPublicKeyComesBackUnderLmk() throws Exception {
        byte[] key = Hex.decode("0123456789ABCDEFFEDCBA9876543210");
        java.security.KeyPair held = (java.security.KeyPair) device.keys.get(4);
        // The clear key is encrypted under the public key of pair 4 in C1C3C2 order and sent as
        // Base64. The device must decrypt it with the private key at "4" and return it under the
        // LMK with an 'X' prefix.
        org.bouncycastle.crypto.engines.SM2Engine e = new org.bouncycastle.crypto.engines.SM2Engine(org.bouncycastle.crypto.engines.SM2Engine.Mode.C1C3C2);
        e.init(true, new org.bouncycastle.crypto.params.ParametersWithRandom(
                org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil.generatePublicKeyParameter(held.getPublic()), new java.security.SecureRandom()));
        String underPk = java.util.Base64.getEncoder().encodeToString(e.processBlock(key, 0, key.length));
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        assertEquals("X" + Hex.toHexString(c.doFinal(key)).toUpperCase(), api.transKeyFromPkToLmk(underPk, "4"));
    }
}
