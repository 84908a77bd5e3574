package gallador.welbera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void sm2SignVerifies() throws Exception {
        String sign = api.SM2Sign(4, null, DATA);
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initVerify(pair(4).getPublic());
        bc.update(DATA);
        assertTrue(bc.verify(Util.decodeBase64(sign)));
        assertTrue(api.SM2Verify(4, null, DATA, sign));
        assertEquals(0x02, ClientTest.code(() -> api.SM2Verify(4, null, "altered".getBytes(), sign)));
    }

    @Test
    public void unPSignVerifies() throws Exception {
        assertTrue(bcVerify(5, DATA, Util.decodeBase64(api.unPSign("M001", "0005", DATA))));
    }

    @Test
    public void netGSSignAndVerify() throws Exception {
        String sign = api.netGSSign("4", DATA);
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(sign)));
        assertTrue(api.netGSVerify("4", DATA, sign));
        assertEquals(2, ClientTest.code(() -> api.netGSVerify("4", "altered".getBytes(), sign)));
    }

    @Test
    public void netSignByDnVerifies() throws Exception {
        String sign = api.netSign("CN=SM2 key 5,O=Stand-in", DATA);
        assertTrue(bcVerify(5, DATA, Util.decodeBase64(sign)));
        assertTrue(api.netVerify("5", DATA, sign));
        assertEquals(2, ClientTest.code(() -> api.netVerify("5", "altered".getBytes(), sign)));
        assertEquals(0x21, ClientTest.code(() -> api.netSign("CN=nobody", DATA)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void verifyRefusesSignatureNotBase64() {
        api.netVerify("5", DATA, "@@ not base64 !!");
    }

    @Test
    public void detachedSignByNameVerifies() throws Exception {
        assertTrue(bcVerify(4, DATA, Util.decodeBase64(api.SYD_SM2_DetachedSign_HA(DATA, "CN=SM2 key 4,O=Stand-in"))));
        assertEquals(0x21, ClientTest.code(() -> api.SYD_SM2_DetachedSign_HA(DATA, "CN=nobody")));
    }

    @Test
    public void sdnxNakedSignVerifies() throws Exception {
        com.welbera.inf.customize.SydSDNXApiImpl sdnx = new com.welbera.inf.customize.SydSDNXApiImpl();
        sdnx.connect("127.0.0.1", device.getPort(), null, 3000);
        String sign = sdnx.nakedSign(DATA, "4");
        Signature bc = Signature.getInstance("SM3withSM2", "BC");
        bc.initVerify(pair(4).getPublic());
        bc.update(DATA);
        assertTrue(bc.verify(Util.decodeBase64(sign)));
        assertEquals(0x21, ClientTest.code(() -> sdnx.nakedSign(DATA, "CN=nobody")));
    }
}
