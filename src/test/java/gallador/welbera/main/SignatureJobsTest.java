package gallador.welbera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.proto.Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.util.Arrays;
import org.junit.Test;


/** Signatures by key index: SM2 at 04 (and 05), RSA at 06. */
public class SignatureJobsTest extends DeviceJobs {
    static final byte[] DATA = "signature job data".getBytes(StandardCharsets.UTF_8);
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    static KeyPair pair(int index) {
        return (KeyPair) device.keys.get(index);
    }

    /** Bouncy Castle's SM3withSM2 verification of an r||s signature with the user id. */
    static boolean bcSm2Verify(int index, byte[] id, byte[] data, byte[] signature) throws Exception {
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(pair(index).getPublic()), id));
        s.update(data, 0, data.length);
        return s.verifySignature(signature);
    }

    /** e = SM3(Z || data), Z of the default user id and the public key at index. */
    static byte[] sm2E(int index, byte[] data) {
        X9ECParameters c = GMNamedCurves.getByName("sm2p256v1");
        ECPublicKey pk = (ECPublicKey) pair(index).getPublic();
        SM3Digest d = new SM3Digest();
        byte[] g = c.getG().getEncoded(false);
        byte[] q = pk.getQ().getEncoded(false);
        byte[] z = Arrays.concatenate(new byte[] {0, (byte) (DEFAULT_ID.length * 8)}, DEFAULT_ID,
                c.getCurve().getA().getEncoded(), c.getCurve().getB().getEncoded());
        z = Arrays.concatenate(z, Arrays.copyOfRange(g, 1, 65), Arrays.copyOfRange(q, 1, 65));
        d.update(z, 0, z.length);
        z = new byte[32];
        d.doFinal(z, 0);
        d.update(z, 0, 32);
        d.update(data, 0, data.length);
        byte[] e = new byte[32];
        d.doFinal(e, 0);
        return e;
    }

    @Test
    public void sm2SignOfHashByIndexVerifiesWithBouncyCastle() throws Exception {
        byte[] sig = Util.decodeBase64(api.SM2SignC(0, "04", sm2E(4, DATA), null));
        assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, sig));
    }

    @Test
    public void rsaSignVerifiesWithBouncyCastleAndTheClient() throws Exception {
        byte[] sig = api.RSASignC("06", 0, 1, DATA);
        Signature s = Signature.getInstance("SHA256withRSA", "BC");
        s.initVerify(pair(6).getPublic());
        s.update(DATA);
        assertTrue(s.verify(sig));
        byte[] pk = pair(6).getPublic().getEncoded();
        assertTrue(api.RSAVerify(1, 1, sig, DATA, pk));
        assertFalse(api.RSAVerify(1, 1, sig, "altered".getBytes(), pk));
    }

    @Test
    public void signingWithAnUnknownKeyIndexGivesKeyNotFound() {
        assertEquals(0x21, ClientTest.code(() -> api.RSASignC("09", 0, 1, DATA)));
    }

    @Test
    public void malformedRsaSignatureGivesBadData() {
        byte[] pk = pair(6).getPublic().getEncoded();
        assertEquals(0x15, ClientTest.code(() -> api.RSAVerify(1, 1, new byte[3], DATA, pk)));
    }

    @Test
    public void nakedSignByIndexVerifiesWithBouncyCastleAndTheClient() throws Exception {
        byte[] sig = api.SYD_NakedSign(DATA, "04");
        Signature s = Signature.getInstance("SM3withSM2", "BC");
        s.initVerify(pair(4).getPublic());
        s.update(DATA);
        assertTrue(s.verify(sig));
        assertTrue(api.SYD_NakedVerify(DATA, sig, "04"));
        assertFalse(api.SYD_NakedVerify("altered".getBytes(), sig, "04"));
    }

    @Test
    public void sm2SignByCertificateNumberVerifiesWithBouncyCastleAndTheClient() throws Exception {
        String sig = api.SM2SignCustomized("05", DATA);
        assertTrue(bcSm2Verify(5, DEFAULT_ID, DATA, Util.decodeBase64(sig)));
        assertTrue(api.SM2VerifyCustomized("05", DATA, sig));
        assertFalse(api.SM2VerifyCustomized("04", DATA, sig));
    }

    @Test
    public void sm2SignOfDataByIndexVerifiesWithBouncyCastle() throws Exception {
        byte[] sig = Util.decodeBase64(api.SM2SignC(1, "04", DATA, null));
        assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, sig));
    }

    @Test
    public void sm2VerifyByIndex() {
        byte[] sig = Util.decodeBase64(api.SM2SignC(1, "04", DATA, null));
        assertTrue(api.SM2Verify(sig, DATA, "04"));
        assertFalse(api.SM2Verify(sig, "altered".getBytes(), "04"));
        assertFalse(api.SM2Verify(sig, DATA, "05"));
    }

    @Test
    public void malformedSm2SignatureGivesBadData() {
        assertEquals(0x15, ClientTest.code(() -> api.SM2Verify(new byte[3], DATA, "04")));
    }
}
