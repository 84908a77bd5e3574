/*
 * Checks the device certificate, device number and version, device signature, token and AuthHead
 * jobs. A certificate for the SM2 pair at index 4, signed SM3withSM2, is built once before the
 * tests and parsed again through the Bouncy Castle certificate factory. Each test first stores it
 * with setDevCert under KEY and NO, because the later calls read what that call stored. Expected
 * values come from the certificate's public key or from an HMAC-SM3 computed locally.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.BeforeClass;
import org.junit.Test;

import com.welbera.RetWrap;
import com.welbera.util.Pkcs7Test;

/** Device certificates (90, 91), device number and version (HV), device signature (97), token and AuthHead (98, 99). */
public class ManufactureJobsTest extends DeviceJobs {
    /**
     * A 16-character key index that the device reads as index 4; "0000000000000099" fails with
     * 0x21. Its ASCII bytes are also the first 16 bytes of the AuthHead.
     */
    private static final String KEY = "0000000000000004";
    /**
     * A 16-character device number. It is reported as GMID and hardwareId and forms bytes 16 to 31
     * of the AuthHead.
     */
    private static final String NO = "DEV0000000000042";
    private static X509Certificate cert;

    @BeforeClass
    public static void deviceCertificate() throws Exception {
        KeyPair kp = (KeyPair) device.keys.get(4);
        // Parsing the encoding gives a java.security X509Certificate, whose getPublicKey can be
        // passed straight to Signature.initVerify.
        cert = (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(
                Pkcs7Test.certificate(kp, "SM3withSM2", new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)).getEncoded()));
    }

    private static void setCert() throws Exception {
        byte[] c = cert.getEncoded();
        // The same certificate fills all three certificate slots, with 64 zero bytes as the last
        // argument. The call must return true.
        assertTrue(api.setDevCert(KEY, NO, c, c, c, new byte[64]));
    }

    @Test
    public void setDevCertThenInfoAndVersionReportTheDevice() throws Exception {
        setCert();
        RetWrap info = api.getDeviceCertiInfo();
        assertEquals(NO, info.get("GMID"));
        assertEquals("1.00", info.get("GMVersion"));
        RetWrap version = api.getVersion("0001");
        assertEquals(NO, version.get("hardwareId"));
        assertEquals("1.00", version.get("firmVersion"));
    }

    @Test
    public void changeDevCertOnlyOnce() throws Exception {
        setCert();
        byte[] c = cert.getEncoded();
        // The first change is accepted. A second change is refused with 0x08.
        assertTrue(api.changeDevCert(c, c, new byte[64]));
        assertEquals(0x08, ClientTest.code(() -> api.changeDevCert(c, c, new byte[64])));
    }

    @Test
    public void deviceSignCVerifiesWithTheDeviceCertificate() throws Exception {
        setCert();
        byte[] data = "data to sign".getBytes(StandardCharsets.UTF_8);
        Signature v = Signature.getInstance("SM3withSM2", "BC");
        v.initVerify(cert.getPublicKey());
        v.update(data);
        // deviceSignC returns Base64 of an SM3withSM2 signature that must verify under the
        // certificate's public key through the JCA Signature.
        assertTrue(v.verify(Base64.getDecoder().decode(api.deviceSignC(data))));
    }

    @Test
    public void calcAuthHeadUsesTheStoredToken() throws Exception {
        setCert();
        byte[] token = "token-0123456789".getBytes(StandardCharsets.US_ASCII);
        byte[] random = {1, 2, 3, 4, 5, 6, 7, 8};
        assertTrue(api.setToken(token));
        // The head is laid out as KEY in 16 ASCII bytes, NO in 16 bytes, then the 32-byte HMAC-SM3
        // of the random bytes keyed with the stored token, 64 bytes in all.
        byte[] head = api.calcAuthHead(random);
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(token));
        mac.update(random, 0, random.length);
        byte[] code = new byte[32];
        mac.doFinal(code, 0);
        assertArrayEquals(KEY.getBytes(StandardCharsets.US_ASCII), Arrays.copyOfRange(head, 0, 16));
        assertArrayEquals(NO.getBytes(StandardCharsets.US_ASCII), Arrays.copyOfRange(head, 16, 32));
        assertArrayEquals(code, Arrays.copyOfRange(head, 32, head.length));
    }

    @Test
    public void unknownKeyIndexIsRefused() throws Exception {
        byte[] c = cert.getEncoded();
        // The cert is valid, but the key index names no key, so the call fails with 0x21.
        assertEquals(0x21, ClientTest.code(() -> api.setDevCert("0000000000000099", NO, c, c, c, new byte[64])));
    }
}
