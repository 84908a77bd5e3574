/*
 * Checks the device's digital-envelope and session-key calls by opening their output outside the
 * device. sm2Decrypt recovers a wrapped key with the SM2 private key the device holds at an index,
 * and underLmk and kcv recompute with Bouncy Castle the forms the device reports for that key. The
 * tests round-trip DATA through each generate and decrypt pair, including the file-based forms,
 * and take one envelope apart as CMS to decrypt its content with SM4. The last test checks the
 * codes for a wrong key index and an unknown DN.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.cms.SydCmsUtil;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import com.welbera.RetWrap;
import com.welbera.SydApi;


public class EnvelopeJobsTest extends DeviceJobs {
    /**
     * The non-ASCII characters check that multi-byte UTF-8 text survives each envelope form.
     */
    private static final String DATA = "envelope data 信封";

    /**
     * Uses the C1C3C2 layout, so the device's wrapped keys must be in that order to open here.
     */
    private static byte[] sm2Decrypt(int index, byte[] c) throws Exception {
        SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
        e.init(false, ECUtil.generatePrivateKeyParameter(((KeyPair) device.keys.get(index)).getPrivate()));
        return e.processBlock(c, 0, c.length);
    }

    /**
     * Triple-DES ECB under the device's LMK with no padding, so the key length must be a multiple
     * of 8 bytes. The result is upper-case hex with an "X" prefix, the form compared with the
     * reported session key.
     */
    private static String underLmk(byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(device.lmk, "DESede"));
        return "X" + Hex.toHexString(c.doFinal(key)).toUpperCase();
    }

    /**
     * Encrypts eight zero bytes under the key and returns the whole 8-byte block as 16 hex
     * characters, without truncation.
     */
    private static String kcv(byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return Hex.toHexString(c.doFinal(new byte[8])).toUpperCase();
    }

    @Test
    public void sessionKeyIsConfirmedUnderLmk() throws Exception {
        // SM2GenSessionKey reads a DER public key from a file path, so key 4's public key is
        // written to a temporary file that is deleted when the JVM exits.
        File f = File.createTempFile("pub", ".der");
        f.deleteOnExit();
        Files.write(f.toPath(), ((KeyPair) device.keys.get(4)).getPublic().getEncoded());
        RetWrap gen = api.SM2GenSessionKey(f.getPath());
        // RET_CIPHER_KEY is Base64 of the SM2-wrapped key, which key 4's private key opens to the
        // raw session key.
        byte[] key = sm2Decrypt(4, Base64.decode((String) gen.get(SydApi.RET_CIPHER_KEY)));
        assertEquals(underLmk(key), gen.get(SydApi.RET_SESSION_KEY));
        assertEquals(kcv(key), gen.get(SydApi.RET_KCV));
        // Confirming by index "4" must report the same LMK form and check value, and the C form
        // takes the same two values in reverse order.
        RetWrap c = api.SM2ConfirmSessionKey("4", (String) gen.get(SydApi.RET_CIPHER_KEY));
        assertEquals(underLmk(key), c.get(SydApi.RET_SESSION_KEY));
        assertEquals(kcv(key), c.get(SydApi.RET_KCV));
        assertEquals(kcv(key), api.SM2ConfirmSessionKeyC((String) gen.get(SydApi.RET_CIPHER_KEY), "4").get(SydApi.RET_KCV));
    }

    @Test
    public void envelopesOpenToTheData() throws Exception {
        byte[] data = DATA.getBytes(StandardCharsets.UTF_8);
        // msg_all carries the envelope as a String and msg_all_bin as bytes, read by the casts.
        // Each envelope must open with the key it was made for.
        assertArrayEquals(data, (byte[]) api.decryptDE((String) api.generateDEbyGS(DATA, "4").get("msg_all"), "4").get("msg_all_bin"));
        // This generateDE overload takes the index as a byte, while decryptDE takes it as a
        // string.
        assertArrayEquals(data, (byte[]) api.decryptDE((String) api.generateDE(DATA, (byte) 5).get("msg_all"), "5").get("msg_all_bin"));
        assertArrayEquals(data, (byte[]) api.decryptDE((String) api.generateDEByDn(data, 1, 4).get("msg_all"), "4").get("msg_all_bin"));
        // An envelope made for a DN is opened through the same DN.
        String env = (String) api.generateDEByDn(DATA, "CN=StandIn5").get("msg_all");
        assertArrayEquals(data, (byte[]) api.decryptDEByDN(env, "CN=StandIn5").get("msg_all_bin"));
        byte[] bin = (byte[]) api.generateDE(data, 3, 1, "CN=StandIn4").get("msg_all_bin");
        assertArrayEquals(data, (byte[]) api.decryptDE(false, 1, bin, "CN=StandIn4").get("msg_all_bin"));
        // The with-data pair round-trips the text itself, with no result map.
        assertEquals(DATA, api.deDigitalEnvelopeWithData(api.genDigitalEnvelopeWithData("4", DATA), "4"));
    }

    @Test
    public void fileFormsReadTheirFiles() throws Exception {
        File dir = Files.createTempDirectory("de").toFile();
        Files.write(new File(dir, "plain.txt").toPath(), DATA.getBytes(StandardCharsets.UTF_8));
        File env = new File(dir, "env.b64");
        // genDigitalEnvelopeWithDM reads plain.txt from the directory and returns text, stored as
        // US-ASCII for deDigitalEnvelope to read back by path.
        Files.write(env.toPath(), api.genDigitalEnvelopeWithDM("5", dir.getPath(), "plain.txt").getBytes(StandardCharsets.US_ASCII));
        assertEquals(DATA, api.deDigitalEnvelope(env.getPath(), "5"));
        File pub = new File(dir, "pub.der");
        Files.write(pub.toPath(), ((KeyPair) device.keys.get(5)).getPublic().getEncoded());
        RetWrap gen = api.genDigitalEnvelope(pub.getPath());
        // The check value reported for the file-based envelope key must match the key recovered
        // with index 5's private key.
        assertEquals(kcv(sm2Decrypt(5, Base64.decode((String) gen.get(SydApi.RET_CIPHER_KEY)))), gen.get(SydApi.RET_KCV));
    }

    @Test
    public void envelopeIsCmsWhoseKeyOpensTheContent() throws Exception {
        RetWrap r = api.generateDEbyGS(DATA, "4");
        // The map's keys name the CMS fields of the binary envelope.
        Map<String, Object> info = SydCmsUtil.readCmsInfo((byte[]) r.get("msg_all_bin"));
        assertEquals(0, ((ASN1Integer) info.get("version")).getValue().intValue());
        // The first recipient is a key-transport entry whose encrypted key is the SM2-wrapped
        // content key for index 4.
        KeyTransRecipientInfo ri = KeyTransRecipientInfo.getInstance(
                RecipientInfo.getInstance(((ASN1Set) info.get("recipientInfos")).getObjectAt(0)).getInfo());
        byte[] key = sm2Decrypt(4, ri.getEncryptedKey().getOctets());
        assertEquals(kcv(key), r.get(SydApi.RET_KCV));
        // The content is SM4 in ECB mode with PKCS#7 padding under the recovered key, so
        // decrypting it must give DATA back.
        Cipher c = Cipher.getInstance("SM4/ECB/PKCS7Padding", "BC");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
        EncryptedContentInfo eci = (EncryptedContentInfo) info.get("encryptedContentInfo");
        assertEquals(DATA, new String(c.doFinal(eci.getEncryptedContent().getOctets()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongKeyAndUnknownDnAreDeviceErrors() throws Exception {
        String env = (String) api.generateDEbyGS(DATA, "4").get("msg_all");
        // An envelope for key 4 opened with key 5 gives bad-data code 0x15, while a DN with no key
        // gives 0x21.
        assertEquals(0x15, ClientTest.code(() -> api.decryptDE(env, "5")));
        assertEquals(0x21, ClientTest.code(() -> api.decryptDEByDN(env, "CN=Nobody")));
    }
}
