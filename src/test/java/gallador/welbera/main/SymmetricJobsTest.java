/*
 * Tests run symmetric encryption and decryption through the client against the device from
 * DeviceJobs. Most round trips go by key index, but some results are compared byte for byte with
 * Bouncy Castle ciphers, using the raw key the device stores at index 1 or its LMK. Inputs come
 * from one shared SecureRandom, so the tests do not depend on fixed data. Two error tests assert
 * the codes the device returns for a partial block and for an unknown index.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welbera.RetWrap;
import com.welbera.SYMEnDeLongData;
import com.welbera.SydApi;
import com.welbera.proto.Util;
import com.welbera.trans.Alg;
import com.welbera.trans.FullMode;
import com.welbera.trans.RoundMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;


/** Symmetric encryption and decryption (Q1, Q2) through the client, against the stand-in device. */
public class SymmetricJobsTest extends DeviceJobs {
    static final SecureRandom RANDOM = new SecureRandom();

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    @Test
    public void indexKeysRoundTripInEcbAndCbcWithAndWithoutPadding() {
        // API algorithm code and the index of a key of that algorithm: SM4 1, 3DES 2, AES 3
        int[][] algs = {{4, 1}, {1, 2}, {2, 3}};
        // 21 bytes is not a multiple of any block size, so it tests padding; 16 bytes is exactly
        // one block for the unpadded calls.
        byte[] odd = random(21), whole = random(16);
        for (int[] a : algs) {
            String k = String.valueOf(a[1]);
            byte[] c = api.SYMEncryptData(a[0], k, odd);
            // Code 1 is 3DES with 8-byte blocks, the others 16, so 21 bytes pad to 24 or 32.
            assertEquals(0, c.length % (a[0] == 1 ? 8 : 16));
            assertArrayEquals(odd, api.SYMDecryptData(a[0], k, c));
            c = api.SYMEncryptData_nofill(a[0], k, whole);
            // Without padding, 16 bytes of input give 16 of output.
            assertEquals(16, c.length);
            assertArrayEquals(whole, api.SYMDecryptData_nofill(a[0], k, c));
            c = api.SYMEncryptDataCBC(a[0], k, odd);
            assertArrayEquals(odd, api.SYMDecryptDataCBC(a[0], k, c));
            c = api.SYMEncryptDataCBC(a[0], k, 0, whole);
            // This CBC form takes an extra 0 argument, and only a changed result and the round
            // trip are checked.
            assertFalse(Arrays.equals(whole, c));
            assertArrayEquals(whole, api.SYMDecryptDataCBC(a[0], k, 0, c));
        }
    }

    @Test
    public void plainKeyGivesBouncyCastlesCipher() throws Exception {
        byte[] key = random(16), iv = random(16), data = random(37);
        Cipher bc = Cipher.getInstance("SM4/CBC/PKCS7Padding", "BC");
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        // With no index and a plain key, the result must equal SM4/CBC/PKCS7Padding in Bouncy
        // Castle.
        byte[] c = api.SYD_Encrypt_Data(1, null, data, iv, 1, key);
        assertArrayEquals(bc.doFinal(data), c);
        assertArrayEquals(data, api.SYD_Decrypt_Data(1, null, c, iv, 1, key));
        Cipher ecb = Cipher.getInstance("SM4/ECB/PKCS7Padding", "BC");
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
        // The last argument 12345 is encrypted as its decimal text "12345", and the result comes
        // back under msg_all.
        RetWrap r = api.SYMEnDeData(true, 1, null, 4, 1, key, null, 12345);
        assertArrayEquals(ecb.doFinal("12345".getBytes(StandardCharsets.US_ASCII)), (byte[]) r.get("msg_all"));
    }

    @Test
    public void nofillOnPartBlockIsTheDevicesBadData() {
        // 17 bytes is not a whole SM4 block, so unpadded encryption gives 0x15.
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
        // The file is encrypted in CBC with key index 1, then decrypted into a third file that
        // must match the original.
        api.SM4EncryptFileDataCBC(4, "1", 1, 0, in.toString(), enc.toString());
        assertFalse(Arrays.equals(data, Files.readAllBytes(enc)));
        api.SM4DecryptFileDataCBC(4, "1", 1, 0, enc.toString(), out.toString());
        assertArrayEquals(data, Files.readAllBytes(out));
        Files.write(enc, api.SYMEncryptData(4, "1", data));
        // Decrypts the ciphertext in enc, written by SYMEncryptData, and writes the plain bytes to
        // out.
        api.SYMDecryptDataWithFile(4, "1", out.toString(), enc.toString());
        assertArrayEquals(data, Files.readAllBytes(out));
    }

    @Test
    public void stringRoundTripsByKeyIndex() {
        // Non-ASCII characters make the round trip cover multi-byte text, not only ASCII.
        String text = "对称 round trip 123";
        String hex = api.SYMEncrytByKeyIndex("1", text);
        assertEquals(text, api.SYMDecrytByKeyIndex("1", hex));
    }

    @Test
    public void sm4ByIndexWithIvDecryptsInCbc() {
        byte[] data = random(40), iv = random(16);
        // The IV is passed as hex text, and the result must decrypt as CBC with the same IV in raw
        // form.
        byte[] c = api.SYMSM4EncDataByIndex(0, "1", Util.bytes2HexString(iv), data);
        assertArrayEquals(data, api.SYD_Decrypt_Data(0, "1", c, iv, 1, null));
    }

    /** SM4 CBC in parts (E0), all parts but the last through update, the last through calc. */
    static byte[] inParts(SYMEnDeLongData job, byte[] iv, byte[] data) {
        // data must be at least 64 bytes. Two 32-byte updates come first and calc takes the rest,
        // and the pieces are joined in order. Matching one CBC pass requires the job to carry the
        // chain value across calls.
        job.setKeyValue("1").setIv(iv);
        byte[] all = new byte[0];
        for (int at = 0; at < 64; at += 32) all = org.bouncycastle.util.Arrays.concatenate(all, job.update(Arrays.copyOfRange(data, at, at + 32)));
        return org.bouncycastle.util.Arrays.concatenate(all, job.calc(Arrays.copyOfRange(data, 64, data.length)));
    }

    @Test
    public void longDataInPartsIsOneCbcPass() throws Exception {
        byte[] data = random(96), iv = random(16);
        // No padding, so the 96 bytes are six whole blocks, matching what the job produces in
        // parts.
        Cipher bc = Cipher.getInstance("SM4/CBC/NoPadding", "BC");
        bc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((byte[]) device.keys.get(1), "SM4"), new IvParameterSpec(iv));
        byte[] cipher = bc.doFinal(data);
        SYMEnDeLongData en = new SYMEnDeLongData((SydApi4j) api, Alg.SM4, RoundMode.CBC, FullMode.HUNGRY).en();
        assertArrayEquals(cipher, inParts(en, iv, data));
        SYMEnDeLongData de = new SYMEnDeLongData((SydApi4j) api, Alg.SM4, RoundMode.CBC, FullMode.HUNGRY).de();
        assertArrayEquals(data, inParts(de, iv, cipher));
        // en was already finished by calc inside inParts, and any later update or calc gives code
        // 370000.
        assertEquals(370000, ClientTest.code(() -> en.update(random(16))));
        assertEquals(370000, ClientTest.code(() -> en.calc(random(16))));
    }

    @Test
    public void readKeyGivesTheKeyUnderTheLmkAndItsCheckValue() throws Exception {
        RetWrap r = api.readKey("1");
        byte[] key = (byte[]) device.keys.get(1);
        Cipher lmk = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        lmk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        // readKey returns the key as hex text under the LMK, and decrypting it with the LMK in
        // 3DES ECB must give the stored key.
        assertArrayEquals(key, lmk.doFinal(Util.hexString2Bytes(new String((byte[]) r.get(SydApi.RET_CIPHER_KEY), StandardCharsets.US_ASCII))));
        Cipher kcv = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        kcv.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // The check value is the first 3 bytes of the key encrypting 8 zero bytes in 3DES, as 6
        // upper-case hex digits.
        assertEquals(Util.bytes2HexString(Arrays.copyOf(kcv.doFinal(new byte[8]), 3)).toUpperCase(),
                new String((byte[]) r.get(SydApi.RET_KCV), StandardCharsets.US_ASCII));
    }
}
