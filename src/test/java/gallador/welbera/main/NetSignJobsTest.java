/*
 * Checks the device's SM2 signing and verification jobs: HA by id and DN, network by index and DN,
 * UnionPay, certificate number, detached, and SDNX naked signing. Signatures arrive as Base64.
 * bcVerify checks the plain r || s form with the default user id, while the SM2Sign and SDNX
 * results are checked with the JCA SM3withSM2 Signature. tampered flips the low bit of a
 * signature's last byte. Every verify call must return false for such a signature but report an
 * unknown key or certificate, or malformed input, as a code.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.cert.X509;
import com.welbera.proto.Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.junit.Test;


/** HA, network, UnionPay and SDNX signature jobs against the stand-in device. */
public class NetSignJobsTest extends DeviceJobs {
    static final byte[] DATA = "net sign job data".getBytes(StandardCharsets.UTF_8);
    /** The DN and organization code of the certificate the device holds for the SM2 key at 4. */
    static final String DN4 = "CN=SM2 key 4,OU=10000004-4,O=Stand-in";
    /**
     * Equal to the OU part of DN4. SDNX verification and certificate lookup use it to find the
     * certificate of key 4.
     */
    static final String ORG4 = "10000004-4";
    /**
     * Data that differs from DATA, used to make the SDNX verification fail with code 2.
     */
    static final byte[] ALTERED = "altered".getBytes(StandardCharsets.UTF_8);

    /**
     * Only valid for indexes that hold a KeyPair: 4 and 5, plus 10 once it is generated.
     */
    static KeyPair pair(int index) {
        return (KeyPair) device.keys.get(index);
    }

    /** Bouncy Castle's SM3withSM2 check of an r||s signature with the default user id. */
    static boolean bcVerify(int index, byte[] data, byte[] signature) throws Exception {
        // PlainDSAEncoding expects a 64-byte r || s signature, not a DER sequence.
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(pair(index).getPublic()), SignatureJobsTest.DEFAULT_ID));
        s.update(data, 0, data.length);
        return s.verifySignature(signature);
    }

    /** The uncompressed public key of the SM2 pair at this index, Base64. */
    static String publicKey(int index) {
        // getEncoded(false) gives the uncompressed point 0x04 || x || y, 65 bytes before Base64.
        return Util.encodeBase64(((ECPublicKey) pair(index).getPublic()).getQ().getEncoded(false));
    }

    @Test
    public void haPublicKeysByIdAndDn() {
        // Key 4 looked up by id "4" with flag 1 and by its DN with flag 0 must give the same
        // point.
        assertEquals(publicKey(4), api.SYD_SM2_Get_Id_PublicKey_HA("4", 1));
        assertEquals(publicKey(4), api.SYD_SM2_Get_Dn_PublicKey_HA(DN4.getBytes(), 0));
    }

    /** The Base64 signature with its last byte changed. */
    static String tampered(String sign) {
        // Works on the decoded bytes, so the Base64 text stays valid and only the signature
        // changes.
        byte[] b = Util.decodeBase64(sign);
        b[b.length - 1] ^= 1;
        return Util.encodeBase64(b);
    }

    @Test
    public void haSignWithPasswordAndVerify() throws Exception {
        byte[] password = "12345678".getBytes(StandardCharsets.US_ASCII);
        // The password is passed along with the key id and index. The signature returned is plain
        // r || s.
        String sign = api.SYD_SM2_Sign_HA("4", 4, DATA, password);
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(sign)));
        assertTrue(api.SYD_SM2_Verify_HA(4, DATA, password, sign));
    }

    @Test
    public void sm2SignVerifies() throws Exception {
        String sign = api.SM2Sign(4, null, DATA);
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initVerify(pair(4).getPublic());
        bc.update(DATA);
        assertTrue(bc.verify(Util.decodeBase64(sign)));
        assertTrue(api.SM2Verify(4, null, DATA, sign));
    }

    @Test
    public void verifyMethodsGiveFalseForATamperedSignatureAndThrowOtherErrors() {
        // A null password is accepted here as well. Verifying under index 9, which holds no key,
        // must give 0x21 instead of false.
        String ha = api.SYD_SM2_Sign_HA("4", 4, DATA, null);
        assertFalse(api.SYD_SM2_Verify_HA(4, DATA, null, tampered(ha)));
        assertEquals(0x21, ClientTest.code(() -> api.SYD_SM2_Verify_HA(9, DATA, null, ha)));
        String detached = api.SYD_SM2_DetachedSign_HA(DATA, DN4);
        assertFalse(api.SYD_SM2_DetachedVerify_HA(DATA, tampered(detached)));
        // A malformed detached signature is reported as 0x15, not as a failed verification.
        assertEquals(0x15, ClientTest.code(() -> api.SYD_SM2_DetachedVerify_HA(DATA, "AAAA")));
        String sm2 = api.SM2Sign(4, null, DATA);
        assertFalse(api.SM2Verify(4, null, DATA, tampered(sm2)));
        assertEquals(0x21, ClientTest.code(() -> api.SM2Verify(9, null, DATA, sm2)));
        // Signs with key index "5". The later lookup under "9" fails with 0x21.
        String net = api.netSign("5", DATA);
        assertFalse(api.netVerify("5", DATA, tampered(net)));
        assertEquals(0x21, ClientTest.code(() -> api.netVerify("9", DATA, net)));
    }

    @Test
    public void unPSignVerifies() throws Exception {
        // The key id with and without leading zeros must select key 4. SignatureJobsTest.rs turns
        // the UnionPay signature into the r || s form that bcVerify takes.
        for (String keyId : new String[] {"4", "0004"}) {
            String sign = api.unPSign("M001", keyId, DATA);
            assertTrue(bcVerify(4, DATA, SignatureJobsTest.rs(sign)));
            assertTrue(api.unPVerify("M001", keyId, DATA, sign));
            assertFalse(api.unPVerify("M001", keyId, DATA, tampered(sign)));
        }
    }

    @Test
    public void netGSSignAndVerifyByCertificateNumber() throws Exception {
        // Makes an SM2 pair at index 10 first, so that certificate number "10" signs with that
        // key.
        api.SM2OrRSAGenKeyPair(1, "10", 256);
        String sign = api.netGSSign("10", DATA);
        assertTrue(bcVerify(10, DATA, Util.decodeBase64(sign)));
        assertTrue(api.netGSVerify("10", DATA, sign));
        assertFalse(api.netGSVerify("10", DATA, tampered(sign)));
    }

    @Test
    public void netSignByDnVerifies() throws Exception {
        // Signing by the DN of key 5 must verify by index "5". A DN the device does not know gives
        // 0x21.
        String sign = api.netSign("CN=SM2 key 5,OU=10000005-5,O=Stand-in", DATA);
        assertTrue(bcVerify(5, DATA, Util.decodeBase64(sign)));
        assertTrue(api.netVerify("5", DATA, sign));
        assertEquals(0x21, ClientTest.code(() -> api.netSign("CN=nobody", DATA)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void verifyRefusesSignatureNotBase64() {
        // The malformed Base64 must end in IllegalArgumentException rather than a device code.
        api.netVerify("5", DATA, "@@ not base64 !!");
    }

    @Test
    public void detachedSignByNameVerifies() throws Exception {
        // Signs by DN, while verification takes only the data and the signature.
        String sign = api.SYD_SM2_DetachedSign_HA(DATA, DN4);
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(sign)));
        assertTrue(api.SYD_SM2_DetachedVerify_HA(DATA, sign));
        assertEquals(0x21, ClientTest.code(() -> api.SYD_SM2_DetachedSign_HA(DATA, "CN=nobody")));
    }

    @Test
    public void sdnxNakedSignByDnVerifiesByOrganization() throws Exception {
        // A separate SDNX client with its own connection to the device's port.
        com.welbera.inf.customize.SydSDNXApiImpl sdnx = new com.welbera.inf.customize.SydSDNXApiImpl();
        sdnx.connect("127.0.0.1", device.getPort(), null, 3000);
        String sign = sdnx.nakedSign(DATA, DN4);
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initVerify(pair(4).getPublic());
        bc.update(DATA);
        assertTrue(bc.verify(Util.decodeBase64(sign)));
        assertTrue(sdnx.SYD_NakedVerify(DATA, sign, ORG4));
        // Altered data gives code 2, and an unknown organization code gives 0x21.
        assertEquals(2, ClientTest.code(() -> sdnx.SYD_NakedVerify(ALTERED, sign, ORG4)));
        assertEquals(0x21, ClientTest.code(() -> sdnx.SYD_NakedVerify(DATA, sign, "99999999-9")));
        assertEquals(0x21, ClientTest.code(() -> sdnx.nakedSign(DATA, "CN=nobody")));
        // Lookup by organization, data and signature must give the certificate of key 4: subject
        // DN4 and serial "4".
        X509 cert = sdnx.SYD_Get_X509_CertInfo_HA(ORG4, DATA, sign);
        assertEquals(DN4, cert.getSubject());
        assertEquals("4", cert.getSerialNumber());
        assertEquals(0x15, ClientTest.code(() -> sdnx.SYD_Get_X509_CertInfo_HA(ORG4, DATA, "@@ not base64 !!")));
    }
}
