/*
 * Tests run the client's jobs that use derived keys and compare each result with one rebuilt
 * locally using Bouncy Castle. A key is derived from the device key at an index by encrypting
 * factors with it: F1 in ECB, then F2 in CBC when a second factor is given. The helpers rebuild
 * these steps: crypt does unpadded ECB or CBC, key reads a stored key, underLmk encrypts or
 * decrypts with the device LMK, and pHash computes the TLS P_hash. Results read from device.keys,
 * such as index 10 after genSYMkey, depend on the device storing each key it creates.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import com.welbera.RetWrap;
import com.welbera.SydApi;
import com.welbera.entity.Struct;

public class ZYJobsTest extends DeviceJobs {
    /**
     * Each factor is 16 bytes, one SM4 or AES block or two 3DES blocks.
     */
    private static final byte[] F1 = "0123456789ABCDEF".getBytes(), F2 = "FEDCBA9876543210".getBytes();

    /** ECB, or CBC when iv is given, without padding. */
    private static byte[] crypt(String alg, byte[] key, boolean encrypt, byte[] iv, byte[] data) throws Exception {
        // With no padding, data must be a whole number of blocks, or doFinal fails.
        Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"), "BC");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) c.init(mode, new SecretKeySpec(key, alg));
        else c.init(mode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] key(int index) {
        return (byte[]) device.keys.get(index);
    }

    private static byte[] underLmk(boolean encrypt, byte[] data) throws Exception {
        return crypt("DESede", device.lmk, encrypt, null, data);
    }

    /** TLS P_hash with HMAC-SHA256. */
    private static byte[] pHash(byte[] secret, byte[] seed, int n) throws Exception {
        // A(0) = seed and A(i) = HMAC(secret, A(i-1)), and each 32-byte block is HMAC(secret, A(i)
        // || seed). For n = 48, two blocks are made and the last 16 bytes dropped.
        Mac h = Mac.getInstance("HmacSHA256");
        h.init(new SecretKeySpec(secret, "HmacSHA256"));
        byte[] a = seed, out = new byte[0];
        while (out.length < n) {
            a = h.doFinal(a);
            out = org.bouncycastle.util.Arrays.concatenate(out, h.doFinal(org.bouncycastle.util.Arrays.concatenate(a, seed)));
        }
        return Arrays.copyOf(out, n);
    }

    @Test
    public void symEncryptUnderDispersedKeyAndBack() throws Exception {
        byte[] iv = "initial vector16".getBytes(), data = "thirty-two bytes of plain text!!".getBytes();
        List<byte[]> a = Arrays.asList(F1, F2), aif = Arrays.asList(null, iv);
        int[] b = {31, 32};
        byte[] cipher = api.SYMEncryt(6, "1", 0, data, 0, a, b, aif, null);
        byte[] dispersed = crypt("SM4", crypt("SM4", key(1), true, null, F1), true, iv, F2);
        assertArrayEquals(crypt("SM4", dispersed, true, null, data), cipher);
        assertArrayEquals(data, api.SYMDecryt(6, "1", 0, cipher, 0, a, b, aif, null));
        // Giving the derived key directly, with no index or factors, must give the same
        // ciphertext.
        assertArrayEquals(cipher, api.SYMEncryt(6, null, 0, data, 0, null, null, null, dispersed));
    }

    @Test
    public void macsUnderDispersedKey() throws Exception {
        byte[] data = "twenty bytes of data".getBytes(), dispersed = crypt("DESede", key(2), true, null, F1);
        byte[] mac = api.genMAC(0, "2", 0, data, 6, Arrays.asList(F1), new int[] {11}, null, null, 8);
        // 20 bytes are zero-padded to 24 and encrypted in 3DES CBC with a zero IV under key 2
        // derived with F1, and the MAC is the last 8-byte block.
        byte[] cbc = crypt("DESede", dispersed, true, new byte[8], Arrays.copyOf(data, 24));
        assertArrayEquals(Arrays.copyOfRange(cbc, 16, 24), mac);
        byte[] part1 = "first part, 32 bytes of message.".getBytes(), part2 = "second part.....".getBytes();
        byte[] iv = api.genMacAndNextIv("1", part1, 12, Arrays.asList(F1), new int[] {31}, null, new byte[16]);
        // The first call returns the last block of part1 as the next IV. Passing it in makes the
        // second result equal the last block of one CBC pass over all 48 bytes.
        byte[] last = api.genMacAndNextIv("1", part2, 12, Arrays.asList(F1), new int[] {31}, null, iv);
        cbc = crypt("SM4", crypt("SM4", key(1), true, null, F1), true, new byte[16], org.bouncycastle.util.Arrays.concatenate(part1, part2));
        assertArrayEquals(Arrays.copyOfRange(cbc, 32, 48), last);
    }

    @Test
    public void genSymKeyThenUseIt() throws Exception {
        RetWrap r = api.genSYMkey(6, 0, 16, "10");
        // The new key comes back under the LMK in the RET_PUBLIC_KEY field and must equal what the
        // device now stores at index 10.
        byte[] k = underLmk(false, (byte[]) r.get(SydApi.RET_PUBLIC_KEY));
        assertArrayEquals(key(10), k);
        // RET_PRIVATE_KEY holds the new key's SM4 encryption of one zero block.
        assertArrayEquals(crypt("SM4", k, true, null, new byte[16]), (byte[]) r.get(SydApi.RET_PRIVATE_KEY));
        byte[] data = "sixteen byte msg".getBytes();
        assertArrayEquals(crypt("SM4", k, true, null, data), api.SYMEncryt(6, "10", 0, data, 0, null, null, null, null));
    }

    @Test
    public void exportDispersedKey() throws Exception {
        byte[] iv = "8 bytes!".getBytes();
        Struct s = new Struct("1", 1, Arrays.asList(F2), new int[] {31}, Arrays.asList(new byte[16]), 0);
        RetWrap r = api.exportKeyAndCalc("2", 12, iv, 0, Arrays.asList(F1), new int[] {11}, null, 8, Arrays.asList(s));
        byte[] exported = crypt("SM4", key(1), true, null, F2);
        byte[] protect = crypt("DESede", key(2), true, null, F1);
        // The exported key is protected by key 2 derived with F1 in 3DES, and undone here in CBC
        // with the 8-byte iv.
        assertArrayEquals(exported, crypt("DESede", protect, false, iv, (byte[]) r.get(SydApi.RET_CIPHER_KEY)));
        // The check value is the first 8 bytes of the exported key encrypting a zero block, as 16
        // upper-case hex digits.
        String kcv = Hex.toHexString(crypt("SM4", exported, true, null, new byte[16]), 0, 8).toUpperCase();
        assertEquals(kcv, new String((byte[]) r.get(SydApi.RET_KCV)));
    }

    @Test
    public void consultSessionKey() throws Exception {
        byte[] client = "client random".getBytes(), server = "server random".getBytes();
        byte[] sk = api.consultKey("1", 1, Arrays.asList(F1), new int[] {31}, null, client, server);
        // The master secret is 48 bytes of P_hash under key 1 derived with F1, over "1" || client
        // || server.
        byte[] master = pHash(crypt("SM4", key(1), true, null, F1), org.bouncycastle.util.Arrays.concatenate("1".getBytes(), client, server), 48);
        // The session key block is 176 bytes of P_hash under the master secret, with server random
        // before client random.
        assertArrayEquals(pHash(master, org.bouncycastle.util.Arrays.concatenate(server, client), 176), sk);
    }

    @Test
    public void signThenVerify() throws Exception {
        byte[] data = "to be signed".getBytes();
        // The result is a DER signature, since the JCA SM3withSM2 verifier below accepts it.
        byte[] sig = api.signData(0, 1, "4", data);
        Signature v = Signature.getInstance("SM3withSM2", "BC");
        v.initVerify(((KeyPair) device.keys.get(4)).getPublic());
        v.update(data);
        assertTrue(v.verify(sig));
        assertTrue(api.verifySignData(0, 1, "4", data, sig));
        assertFalse(api.verifySignData(0, 1, "5", data, sig));
    }

    @Test
    public void asymEncryptThenDecrypt() throws Exception {
        byte[] data = "sixteen byte key".getBytes();
        byte[] cipher = api.ASYMEnData(0, 0, "6", data);
        // The device encrypts with the public key at index 6 using PKCS#1 v1.5, which the local
        // private key must undo.
        Cipher c = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        c.init(Cipher.DECRYPT_MODE, ((KeyPair) device.keys.get(6)).getPrivate());
        assertArrayEquals(data, c.doFinal(cipher));
        assertArrayEquals(data, api.ASYMDeData(0, 0, "6", cipher));
    }

    @Test
    public void moveDataToAnotherKey() throws Exception {
        byte[] data = "sixteen byte key".getBytes(), iv = "initial vector16".getBytes();
        byte[] moved = api.decrytAndEn("1", 31, null, 0, null, null, null, "3", 0, iv, 32, Arrays.asList(F1), new int[] {31}, null,
                crypt("SM4", key(1), true, null, data));
        // Data first encrypted under key 1 in SM4 ECB comes back under key 3 derived with F1 in
        // AES, in CBC with iv.
        assertArrayEquals(data, crypt("AES", crypt("AES", key(3), true, null, F1), false, iv, moved));
        Cipher rsa = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        rsa.init(Cipher.ENCRYPT_MODE, ((KeyPair) device.keys.get(6)).getPublic());
        // The RSA ciphertext is decrypted by key 6, and the data returns under the LMK.
        assertArrayEquals(data, underLmk(false, api.ASYMDecryptAndEn(0, "6", 0, rsa.doFinal(data), 0, 0)));
        assertArrayEquals(data, underLmk(false, api.SYMDecryptAndEn("1", 31, null, crypt("SM4", key(1), true, null, data))));
        moved = api.decryptByMainAndSYMEn("2", 0, null, 11, Arrays.asList(F1), new int[] {11}, null, underLmk(true, data));
        // Data under the LMK returns encrypted in 3DES ECB under key 2 derived with F1.
        assertArrayEquals(data, crypt("DESede", crypt("DESede", key(2), true, null, F1), false, null, moved));
    }

    @Test
    public void pHashSha256() throws Exception {
        assertArrayEquals(pHash("secret".getBytes(), "seed".getBytes(), 48), api.pHash("secret", "seed", 48));
    }

    @Test
    public void genRandom() {
        // 16 random bytes come back as 32 hex digits.
        assertEquals(32, api.GenRandom(16).length());
    }

    @Test
    public void unknownKeyIndex() {
        assertEquals(0x21, ClientTest.code(() -> api.SYMEncryt(6, "99", 0, new byte[16], 0, null, null, null, null)));
        assertEquals(0x21, ClientTest.code(() -> api.signData(0, 1, "99", new byte[16])));
    }
}
