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
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    /** The DN and organization code of the certificate the device holds for the SM2 key at 4. */
    static final String DN4 = "CN=SM2 key 4,OU=10000004-4,O=Stand-in";
    static final String ORG4 = "10000004-4";
    static final byte[] ALTERED = "altered".getBytes(StandardCharsets.UTF_8);

    static KeyPair pair(int index) {
        return (KeyPair) device.keys.get(index);
    }

    /** Bouncy Castle's SM3withSM2 check of an r||s signature with the default user id. */
    static boolean bcVerify(int index, byte[] data, byte[] signature) throws Exception {
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(pair(index).getPublic()), DEFAULT_ID));
        s.update(data, 0, data.length);
        return s.verifySignature(signature);
    }

    /** The uncompressed public key of the SM2 pair at this index, Base64. */
    static String publicKey(int index) {
        return Util.encodeBase64(((ECPublicKey) pair(index).getPublic()).getQ().getEncoded(false));
    }

    @Test
    public void haPublicKeysByIdAndDn() {
        assertEquals(publicKey(4), api.SYD_SM2_Get_Id_PublicKey_HA("4", 1));
        assertEquals(publicKey(4), api.SYD_SM2_Get_Dn_PublicKey_HA(DN4.getBytes(), 0));
    }

    @Test
    public void haSignWithPasswordAndVerify() throws Exception {
        byte[] password = "12345678".getBytes(StandardCharsets.US_ASCII);
        String sign = api.SYD_SM2_Sign_HA("4", 4, DATA, password);
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(sign)));
        assertTrue(api.SYD_SM2_Verify_HA(4, DATA, password, sign));
        assertEquals(2, ClientTest.code(() -> api.SYD_SM2_Verify_HA(4, ALTERED, password, sign)));
    }

    @Test
    public void sm2SignVerifies() throws Exception {
        String sign = api.SM2Sign(4, null, DATA);
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initVerify(pair(4).getPublic());
        bc.update(DATA);
        assertTrue(bc.verify(Util.decodeBase64(sign)));
        assertTrue(api.SM2Verify(4, null, DATA, sign));
        assertEquals(0x02, ClientTest.code(() -> api.SM2Verify(4, null, ALTERED, sign)));
    }

    @Test
    public void unPSignVerifies() throws Exception {
        String sign = api.unPSign("M001", "0005", DATA);
        assertTrue(bcVerify(5, DATA, Util.decodeBase64(sign)));
        assertTrue(api.unPVerify("M001", "0005", DATA, sign));
        assertEquals(2, ClientTest.code(() -> api.unPVerify("M001", "0005", ALTERED, sign)));
    }

    @Test
    public void netGSSignAndVerify() throws Exception {
        String sign = api.netGSSign("4", DATA);
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(sign)));
        assertTrue(api.netGSVerify("4", DATA, sign));
        assertEquals(2, ClientTest.code(() -> api.netGSVerify("4", ALTERED, sign)));
    }

    @Test
    public void netSignByDnVerifies() throws Exception {
        String sign = api.netSign("CN=SM2 key 5,OU=10000005-5,O=Stand-in", DATA);
        assertTrue(bcVerify(5, DATA, Util.decodeBase64(sign)));
        assertTrue(api.netVerify("5", DATA, sign));
        assertEquals(2, ClientTest.code(() -> api.netVerify("5", ALTERED, sign)));
        assertEquals(0x21, ClientTest.code(() -> api.netSign("CN=nobody", DATA)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void verifyRefusesSignatureNotBase64() {
        api.netVerify("5", DATA, "@@ not base64 !!");
    }

    @Test
    public void detachedSignByNameVerifies() throws Exception {
        String sign = api.SYD_SM2_DetachedSign_HA(DATA, DN4);
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(sign)));
        assertTrue(api.SYD_SM2_DetachedVerify_HA(DATA, sign));
        assertEquals(2, ClientTest.code(() -> api.SYD_SM2_DetachedVerify_HA(ALTERED, sign)));
        assertEquals(0x21, ClientTest.code(() -> api.SYD_SM2_DetachedSign_HA(DATA, "CN=nobody")));
    }

    @Test
    public void sdnxNakedSignByDnVerifiesByOrganization() throws Exception {
        com.welbera.inf.customize.SydSDNXApiImpl sdnx = new com.welbera.inf.customize.SydSDNXApiImpl();
        sdnx.connect("127.0.0.1", device.getPort(), null, 3000);
        String sign = sdnx.nakedSign(DATA, DN4);
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initVerify(pair(4).getPublic());
        bc.update(DATA);
        assertTrue(bc.verify(Util.decodeBase64(sign)));
        assertTrue(sdnx.SYD_NakedVerify(DATA, sign, ORG4));
        assertEquals(2, ClientTest.code(() -> sdnx.SYD_NakedVerify(ALTERED, sign, ORG4)));
        assertEquals(0x21, ClientTest.code(() -> sdnx.SYD_NakedVerify(DATA, sign, "99999999-9")));
        assertEquals(0x21, ClientTest.code(() -> sdnx.nakedSign(DATA, "CN=nobody")));
        X509 cert = sdnx.SYD_Get_X509_CertInfo_HA(ORG4, DATA, sign);
        assertEquals(DN4, cert.getSubject());
        assertEquals("4", cert.getSerialNumber());
        assertEquals(0x15, ClientTest.code(() -> sdnx.SYD_Get_X509_CertInfo_HA(ORG4, DATA, "@@ not base64 !!")));
    }
}
