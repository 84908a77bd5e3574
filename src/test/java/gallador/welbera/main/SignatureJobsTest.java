/*
 * Tests run the client's SM2 and RSA signing and verification jobs against the device set up by
 * DeviceJobs. Each signature is checked twice: once by the client's own verify call, and once
 * independently with Bouncy Castle and the key pair the device holds at that index. The static
 * helpers support those independent checks. They fetch the pair, compute the SM2 hash e, pull the
 * signer's signature out of a Base64 PKCS#7, convert it between DER and r||s, and rebuild a PKCS#7
 * around another signature. Most tests then confirm that altered data or the wrong key index is
 * rejected, and error cases compare the code returned by ClientTest.code.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbera.DaToSHCA;
import com.welbera.RetWrap;
import com.welbera.proto.Util;
import com.welbera.util.ASN1Util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.junit.Test;


/** Signatures by key index: SM2 at 04 (and 05), RSA at 06. */
public class SignatureJobsTest extends DeviceJobs {
    /** More than 100 bytes, so that a length field of two decimal digits would not hold it. */
    static final byte[] DATA = ("signature job data, long enough that its length needs three decimal digits: "
            + "more than one hundred bytes in all").getBytes(StandardCharsets.UTF_8);
    /**
     * Sixteen bytes, so its bit length of 128 fits in the low byte of the two-byte length prefix
     * that sm2E builds. The sm3AndDetachedSign test shows a null user id leads to a signature
     * checked with this id.
     */
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    static KeyPair pair(int index) {
        // The cast holds only for indexes whose entry is a key pair, here 4, 5, 6 and 12 once
        // generated; index 1 holds raw key bytes in the symmetric tests.
        return (KeyPair) device.keys.get(index);
    }

    /** Bouncy Castle's SM3withSM2 verification of an r||s signature with the user id. */
    static boolean bcSm2Verify(int index, byte[] id, byte[] data, byte[] signature) throws Exception {
        // Plain encoding means the signature is the fixed 64 bytes r||s, not DER, so PKCS#7
        // signatures pass through rs first.
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        // The first argument false puts the signer in verify mode, and the id goes into Z, so a
        // different id gives a different hash and a failed check.
        s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(pair(index).getPublic()), id));
        s.update(data, 0, data.length);
        return s.verifySignature(signature);
    }

    /** e = SM3(Z || data), Z of the default user id and the public key at index. */
    static byte[] sm2E(int index, byte[] data) {
        // Builds Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), then e = SM3(Z || data),
        // the value SM2 signs.
        X9ECParameters c = GMNamedCurves.getByName("sm2p256v1");
        ECPublicKey pk = (ECPublicKey) pair(index).getPublic();
        SM3Digest d = new SM3Digest();
        byte[] g = c.getG().getEncoded(false);
        byte[] q = pk.getQ().getEncoded(false);
        // ENTL is the id length in bits as two bytes: 16 * 8 = 128 gives {0, 128}. An id over 31
        // bytes would wrap in the byte cast.
        byte[] z = Arrays.concatenate(new byte[] {0, (byte) (DEFAULT_ID.length * 8)}, DEFAULT_ID,
                c.getCurve().getA().getEncoded(), c.getCurve().getB().getEncoded());
        // Uncompressed points are 0x04 || x || y, 65 bytes, so copying from 1 to 65 keeps the 64
        // bytes x || y.
        z = Arrays.concatenate(z, Arrays.copyOfRange(g, 1, 65), Arrays.copyOfRange(q, 1, 65));
        d.update(z, 0, z.length);
        // doFinal resets the digest, so the same SM3Digest can then hash Z || data.
        z = new byte[32];
        d.doFinal(z, 0);
        d.update(z, 0, 32);
        d.update(data, 0, data.length);
        byte[] e = new byte[32];
        d.doFinal(e, 0);
        return e;
    }

    /** The SignedData of a Base64 PKCS#7 signature. */
    static SignedData signedData(String pkcs7) {
        // Takes the content of the ContentInfo as SignedData without checking the content type.
        return SignedData.getInstance(ContentInfo.getInstance(Util.decodeBase64(pkcs7)).getContent());
    }

    /** The signer's SM2 signature in a PKCS#7 signature, as r||s. */
    static byte[] rs(String pkcs7) throws Exception {
        // Only the first SignerInfo is read, and its encrypted digest holds the DER SEQUENCE of r
        // and s.
        byte[] der = SignerInfo.getInstance(signedData(pkcs7).getSignerInfos().getObjectAt(0)).getEncryptedDigest().getOctets();
        BigInteger n = GMNamedCurves.getByName("sm2p256v1").getN();
        BigInteger[] v = StandardDSAEncoding.INSTANCE.decode(n, der);
        // Re-encodes r and s as two 32-byte big-endian values, so the result always has 64 bytes
        // for bcSm2Verify and bcVerifyE.
        return PlainDSAEncoding.INSTANCE.encode(n, v[0], v[1]);
    }

    /** Bouncy Castle's SM2 check of an r||s signature of the hash e itself (no Z) with the public key at index. */
    static boolean bcVerifyE(int index, byte[] e, byte[] rs) {
        X9ECParameters c = GMNamedCurves.getByName("sm2p256v1");
        // r is the first 32 bytes and s the next 32, both read as unsigned numbers.
        BigInteger r = new BigInteger(1, Arrays.copyOf(rs, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64));
        // Q is decoded onto the curve object of these parameters so it can be combined with G.
        ECPoint q = c.getCurve().decodePoint(((ECPublicKey) pair(index).getPublic()).getQ().getEncoded(false));
        // SM2 check by hand: t = (r + s) mod n, (x1, y1) = sG + tQ, and the signature holds when
        // (e + x1) mod n equals r.
        ECPoint x = c.getG().multiply(s).add(q.multiply(r.add(s).mod(c.getN()))).normalize();
        return new BigInteger(1, e).add(x.getAffineXCoord().toBigInteger()).mod(c.getN()).equals(r);
    }

    @Test
    public void attachedSignHoldsDataAndCertificateAndVerifies() throws Exception {
        // The attached signature carries DATA, the signer's certificate and the signature, which
        // takeOutOriginDataFromPKCS7Sign returns under orgData, cert and sign.
        String sig = api.attachedSign(DATA, "04");
        RetWrap parts = ASN1Util.takeOutOriginDataFromPKCS7Sign(sig);
        assertArrayEquals(DATA, (byte[]) parts.get("orgData"));
        assertArrayEquals(pair(4).getPublic().getEncoded(), Certificate.getInstance(
                Util.decodeBase64((String) parts.get("cert"))).getSubjectPublicKeyInfo().getEncoded());
        assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, rs(sig)));
        assertTrue(api.attachedVerify(sig));
        // Joins other data to the signature part, which was made over DATA, so verification must
        // fail.
        assertFalse(api.attachedVerify(ASN1Util.addOriginDataToPKCS7Sign("altered".getBytes(), (String) parts.get("sign"))));
    }

    @Test
    public void attachedVerifyGivesDataAndSignerCertificate() throws Exception {
        // Uses key index 05, whose certificate has serial number 5 and the subject below.
        String sig = api.attachedSign(DATA, "05");
        assertArrayEquals(DATA, Util.decodeBase64(api.attachedVerifyRD(sig)));
        assertEquals("CN=SM2 key 5,OU=10000005-5,O=Stand-in", api.attachedVerifyAndGetX509(sig).getSubject());
        RetWrap all = api.attachedVerifyAndGetAll(sig);
        assertArrayEquals(DATA, (byte[]) all.get("Data"));
        assertEquals("5", ((com.welbera.cert.X509) all.get("X509")).getSerialNumber());
        assertArrayEquals(pair(5).getPublic().getEncoded(), Certificate.getInstance(
                Util.decodeBase64(new String((byte[]) all.get("Cert")))).getSubjectPublicKeyInfo().getEncoded());
    }

    @Test
    public void detachedSignsHoldNoDataAndVerifyWithTheDataBeside() throws Exception {
        // Four detached-sign variants, all with the key at index 4. detachedSign with an int index
        // returns bytes, so it is Base64 encoded to match the others.
        String[] sigs = {api.SYD_DetachedSign(DATA, "04"), api.detachedSign(0, DATA, "04"),
            Util.encodeBase64(api.detachedSign(0, DATA, 4)), api.detachedSignbysn(2, DATA, "4")};
        for (String sig : sigs) {
            // A detached signature leaves the encapsulated content empty.
            assertNull(signedData(sig).getEncapContentInfo().getContent());
            assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, rs(sig)));
            assertTrue(api.detachedVerify(0, DATA, sig));
            // detachedVerify accepts the signature both as Base64 text and as raw bytes.
            assertFalse(api.detachedVerify(0, "altered".getBytes(), Util.decodeBase64(sig)));
        }
        assertTrue(api.SYD_DetachedVerify(DATA, sigs[0]));
        assertFalse(api.SYD_DetachedVerify("altered".getBytes(), sigs[0]));
        assertEquals(NetSignJobsTest.DN4, api.detachedVerifyAndGetX509(0, DATA, sigs[0]).getSubject());
    }

    @Test
    public void sm3AndDetachedSignUsesUserIdAndTheKeysPublicKey() throws Exception {
        // The given user id goes into Z, so only a check with that same id succeeds.
        assertTrue(bcSm2Verify(4, "ALICE123@YAHOO.COM".getBytes(), DATA, rs(api.sm3AndDetachedSign(DATA, "04", "ALICE123@YAHOO.COM"))));
        String sig = api.sm3AndDetachedSign(DATA, "04", null);
        assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, rs(sig)));
        assertTrue(api.sm3AndDetachedVerify(DATA, "04", sig));
        // The signature was made with index 04, so checking against index 05 must fail.
        assertFalse(api.sm3AndDetachedVerify(DATA, "05", sig));
    }

    @Test
    public void sm3WithoutPKDetachedSignSignsThePlainSm3() throws Exception {
        // Signs SM3(DATA) with no Z, which bcVerifyE checks directly against e.
        String sig = api.sm3WithoutPKDetachedSign(DATA, "05");
        SM3Digest d = new SM3Digest();
        d.update(DATA, 0, DATA.length);
        byte[] e = new byte[32];
        d.doFinal(e, 0);
        assertTrue(bcVerifyE(5, e, rs(sig)));
        assertTrue(api.sm3WithoutPKDetachedVerify(DATA, sig));
        assertFalse(api.sm3WithoutPKDetachedVerify("altered".getBytes(), sig));
    }

    @Test
    public void daToShcaPublicKeySignAndVerify() throws Exception {
        DaToSHCA da = new DaToSHCA();
        DaToSHCA.da_handle h = new DaToSHCA.da_handle();
        // Opens a handle to the device's port on the local host. The handle is used by every DA_
        // call until DA_CloseHsmServer.
        da.DA_OpenHsmServer(h, "127.0.0.1", device.getPort());
        assertArrayEquals(pair(5).getPublic().getEncoded(), da.DA_GetSM2PublicKey(h, 5).getEncoded());
        // DA_SM2Sgin returns the PKCS#7 as bytes; encoding it lets rs parse it.
        String sig = Util.encodeBase64(da.DA_SM2Sgin(h, 5, DATA));
        assertTrue(bcSm2Verify(5, DEFAULT_ID, DATA, rs(sig)));
        assertTrue(da.DA_SM2Verify(h, DATA, sig, null));
        assertFalse(da.DA_SM2Verify(h, "altered".getBytes(), sig, null));
        da.DA_CloseHsmServer(h);
    }

    @Test
    public void attachedAndDetachedSignWithAnUnknownKeyIndexGiveKeyNotFound() {
        // Index 09 has no key, and both the attached and detached paths report 0x21.
        assertEquals(0x21, ClientTest.code(() -> api.attachedSign(DATA, "09")));
        assertEquals(0x21, ClientTest.code(() -> api.SYD_DetachedSign(DATA, "09")));
    }

    @Test
    public void malformedAttachedOrDetachedSignatureGivesBadData() {
        // "AAAA" is valid Base64 but not a PKCS#7, as the five zero bytes below are not one
        // either.
        assertEquals(0x15, ClientTest.code(() -> api.attachedVerify("AAAA")));
        assertEquals(0x15, ClientTest.code(() -> api.detachedVerify(0, DATA, new byte[5])));
    }

    @Test
    public void sm2SignOfHashByIndexVerifiesWithBouncyCastle() throws Exception {
        // In mode 0 the caller supplies e, and a check over DATA with the default id passing shows
        // the device signs e as given. The result is Base64 r||s.
        byte[] sig = Util.decodeBase64(api.SM2SignC(0, "04", sm2E(4, DATA), null));
        assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, sig));
    }

    @Test
    public void rsaSignVerifiesWithBouncyCastleAndTheClient() throws Exception {
        // The signature is checked as SHA256withRSA with the public key at index 6.
        byte[] sig = api.RSASignC("06", 0, 1, DATA);
        Signature s = Signature.getInstance("SHA256withRSA", "BC");
        s.initVerify(pair(6).getPublic());
        s.update(DATA);
        assertTrue(s.verify(sig));
        byte[] pk = pair(6).getPublic().getEncoded();
        // RSAVerify takes the X.509-encoded public key rather than an index.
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
        // This call returns a DER signature, which the JCA SM3withSM2 verifier expects, unlike the
        // r||s of SM2SignC.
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
        // In mode 1 the device is given the data and computes Z and e itself, unlike the mode 0
        // call in sm2SignOfHashByIndex.
        byte[] sig = Util.decodeBase64(api.SM2SignC(1, "04", DATA, null));
        assertTrue(bcSm2Verify(4, DEFAULT_ID, DATA, sig));
    }

    @Test
    public void sm2VerifyByIndex() {
        // The r||s signature is checked by key index, and either altered data or index 05 must
        // fail.
        byte[] sig = Util.decodeBase64(api.SM2SignC(1, "04", DATA, null));
        assertTrue(api.SM2Verify(sig, DATA, "04"));
        assertFalse(api.SM2Verify(sig, "altered".getBytes(), "04"));
        assertFalse(api.SM2Verify(sig, DATA, "05"));
    }

    @Test
    public void malformedSm2SignatureGivesBadData() {
        assertEquals(0x15, ClientTest.code(() -> api.SM2Verify(new byte[3], DATA, "04")));
    }

    /** The detached PKCS#7 signature pkcs7 with its signer's SM2 signature replaced by this r||s. */
    static String withSignature(String pkcs7, byte[] rs) throws Exception {
        // Keeps every field of the first SignerInfo and the SignedData except the signature value,
        // which becomes the DER form of rs. The result is a one-signer set wrapped again as
        // signedData.
        SignedData sd = signedData(pkcs7);
        SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        BigInteger n = GMNamedCurves.getByName("sm2p256v1").getN();
        BigInteger[] v = PlainDSAEncoding.INSTANCE.decode(n, rs);
        si = new SignerInfo(si.getSID(), si.getDigestAlgorithm(), si.getAuthenticatedAttributes(), si.getDigestEncryptionAlgorithm(),
                new DEROctetString(StandardDSAEncoding.INSTANCE.encode(n, v[0], v[1])), si.getUnauthenticatedAttributes());
        sd = new SignedData(sd.getDigestAlgorithms(), sd.getEncapContentInfo(), sd.getCertificates(), sd.getCRLs(), new DERSet(si));
        return Util.encodeBase64(new ContentInfo(CMSObjectIdentifiers.signedData, sd).getEncoded());
    }

    @Test
    public void sm2SignAndVerifyOfDataByAPairGeneratedAtIndex12() throws Exception {
        // Creates a 256-bit pair at index 12 that pair(12) then reads from the device. The three
        // calls below are SM2SignC overloads that must all give signatures over DATA with the
        // default id.
        api.SM2OrRSAGenKeyPair(1, "12", 256);
        for (String sig : new String[] {api.SM2SignC(1, "12", DATA, null), api.SM2SignC(1, "12", null, DATA, null),
            api.SM2SignC("12", null, 1, DATA, null)}) {
            assertTrue(bcSm2Verify(12, DEFAULT_ID, DATA, Util.decodeBase64(sig)));
        }
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(true, new ParametersWithID(ECUtil.generatePrivateKeyParameter(pair(12).getPrivate()), DEFAULT_ID));
        s.update(DATA, 0, DATA.length);
        // A signature made locally with the private key, so the device's verify path is tested on
        // a signature it did not make.
        byte[] sig = s.generateSignature();
        byte[] bad = sig.clone();
        // Byte 40 lies in the s half (bytes 32 to 63), so bad differs from sig only in s.
        bad[40] ^= 1;
        assertTrue(api.SM2Verify(sig, DATA, "12"));
        assertFalse(api.SM2Verify(bad, DATA, "12"));
        assertTrue(api.SM2Verify("12", 0, sig, DATA, null));
        assertFalse(api.SM2Verify("12", 0, bad, DATA, null));
        String detached = api.sm3AndDetachedSign(DATA, "12", null);
        assertTrue(bcSm2Verify(12, DEFAULT_ID, DATA, rs(detached)));
        // The local signature placed in the device's PKCS#7 must pass and the altered one fail, so
        // sm3AndDetachedVerify checks the embedded signature value.
        assertTrue(api.sm3AndDetachedVerify(DATA, "12", withSignature(detached, sig)));
        assertFalse(api.sm3AndDetachedVerify(DATA, "12", withSignature(detached, bad)));
    }
}
