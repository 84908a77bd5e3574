package standin;

import static standin.StandInDevice.concat;
import static standin.StandInDevice.length2And;
import static standin.StandInDevice.lengthAnd;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

/**
 * Signatures by key index: 74 SM2 sign, 75 SM2 verify, 7B RSA sign, 7C RSA verify. Data type '0'
 * a hash (SM2: the 32-byte e), '1' the original data (SM2: 2-digit user id length and user id,
 * 74 then 4-digit length and the signer's public key; then 4-digit length and data). RSA hash mark
 * '0' SHA-1, '1' SHA-256, '2' MD5, PKCS#1 v1.5. 74/7B end with a 2-digit private key index; the
 * signature comes back after 4 digits of length (SM2 as r||s). 75/7C start with 4-digit length and
 * signature, end with 4-digit length and public key, and answer "02" when it does not verify.
 * Attached (8018/8019) and detached (8024/8025/8026) signatures are PKCS#7 SignedData: SM3 digest,
 * SM2 signature (DER, default user id) with no signed attributes, the certificate the device holds
 * for the SM2 key (NetSignCommands.certificate), and the data only when attached. Their lengths
 * are 2 bytes (see length2).
 */
final class SignatureCommands {
    /** The device's code for a signature that does not verify. */
    static final String VERIFY_FAILED = "02";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN =
            new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    /** The SM2 default user id, used when a request carries none. */
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    private static final String[] HASHES = {"SHA1", "SHA256", "MD5"};
    private static final int[] HASH_LENGTHS = {20, 32, 16};
    private static final AlgorithmIdentifier[] HASH_IDS = {
        new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE),
        new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
        new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, DERNull.INSTANCE)};

    static void register(StandInDevice d) {
        d.on("74", "75", r -> sm2Sign(d, r));
        d.on("75", "76", r -> sm2Verify(r));
        d.on("7B", "7C", r -> rsaSign(d, r));
        d.on("7C", "7D", r -> rsaVerify(r));
        d.on("80", "81", r -> certSign(d, r));
        d.on("81", "82", r -> certVerify(d, r));
        d.on("\u0080\u0003", "\u0080\u0004", r -> nakedSign(d, r));
        d.on("\u0080\u0004", "\u0080\u0005", r -> nakedVerify(d, r));
        // 8018: the key name (its index) in 256 bytes, 2-byte length and data; the attached signature
        d.on("\u0080\u0018", "\u0080\u0019", r -> {
            int index = nameIndex(d, r.take(256));
            return length2And(signedData(d, index, r.take(length2(r.take(2))), null, true));
        });
        // 8019: 2-byte length and attached signature, flag 0000 or 0001 (also the certificate, Base64);
        // the certificate when asked, then the signed data
        d.on("\u0080\u0019", "\u0080\u0020", r -> {
            SignedData sd = signedData(r.take(length2(r.take(2))));
            byte[] data = ((ASN1OctetString) sd.getEncapContentInfo().getContent()).getOctets();
            boolean withCert = r.take(2)[1] == 1;
            verify(sd, data, null);
            return concat(withCert ? certInfo(sd) : new byte[0], length2And(data));
        });
        d.on("\u0080\u0024", "\u0080\u0025", r -> detachedSign(d, r));
        // 8025: hash flag '1' and the 32-byte e, or '0', 2-byte length and data; 2-byte length and the
        // detached signature; flag as 8019; the certificate when asked
        d.on("\u0080\u0025", "\u0080\u0026", r -> {
            byte[] hash = r.take(1)[0] == '1' ? r.take(32) : null;
            byte[] data = hash == null ? r.take(length2(r.take(2))) : null;
            SignedData sd = signedData(r.take(length2(r.take(2))));
            boolean withCert = r.take(2)[1] == 1;
            verify(sd, data, hash);
            return withCert ? certInfo(sd) : new byte[0];
        });
        // 8026: 1 hex digit of length and the certificate's serial number (hex, the key index), a sign
        // type, 2-byte length and data; the detached signature
        d.on("\u0080\u0026", "\u0080\u0027", r -> {
            int index = Integer.parseInt(new String(r.take(Integer.parseInt(new String(r.take(1), StandardCharsets.US_ASCII), 16)),
                    StandardCharsets.US_ASCII).trim(), 16);
            r.take(1); // the sign type: SM2 with the key of the certificate
            return length2And(signedData(d, index, r.take(length2(r.take(2))), null, false));
        });
    }

    private static byte[] sm2Sign(StandInDevice d, StandInDevice.Request r) throws Exception {
        boolean raw = raw(r);
        byte[] hash = raw ? null : r.take(32);
        byte[] userId = raw ? r.take(r.digits(2)) : null;
        if (raw) r.take(r.digits(4)); // the signer's public key: the device uses the one at the index
        byte[] data = raw ? r.take(r.digits(4)) : null;
        ECPrivateKeyParameters key = sm2Private(d, r.digits(2));
        if (!raw) return lengthAnd(signE(new BigInteger(1, hash), key.getD()));
        return lengthAnd(sm2SignData(key, userId, data));
    }

    /** 80: 4-digit length and certificate number (the key index), 4-digit length and data; SM3withSM2, default user id. */
    private static byte[] certSign(StandInDevice d, StandInDevice.Request r) throws Exception {
        int index = certNo(r);
        byte[] data = r.take(r.digits(4));
        return lengthAnd(sm2SignData(sm2Private(d, index), DEFAULT_ID, data));
    }

    /** 81: as 80, then 4-digit length and the r||s signature. */
    private static byte[] certVerify(StandInDevice d, StandInDevice.Request r) throws Exception {
        int index = certNo(r);
        d.keyPair(index);
        byte[] data = r.take(r.digits(4));
        byte[] signature = r.take(r.digits(4));
        if (signature.length != 64) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        if (!NetSignCommands.verify(d, index, data, signature)) throw new StandInDevice.DeviceError(VERIFY_FAILED);
        return new byte[0];
    }

    private static int certNo(StandInDevice.Request r) {
        try {
            return Integer.parseInt(new String(r.take(r.digits(4)), StandardCharsets.US_ASCII).trim());
        } catch (NumberFormatException e) {
            throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        }
    }

    static ECPrivateKeyParameters sm2Private(StandInDevice d, int index) throws Exception {
        KeyPair p = d.keyPair(index);
        if (!(p.getPrivate() instanceof ECPrivateKey)) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        return (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(p.getPrivate());
    }

    static byte[] sm2SignData(ECPrivateKeyParameters key, byte[] userId, byte[] data) throws Exception {
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(true, new ParametersWithID(new ParametersWithRandom(key, RANDOM), userId));
        s.update(data, 0, data.length);
        return s.generateSignature();
    }

    private static byte[] sm2Verify(StandInDevice.Request r) throws Exception {
        byte[] signature = r.take(r.digits(4));
        boolean raw = raw(r);
        byte[] hash = raw ? null : r.take(32);
        byte[] userId = raw ? r.take(r.digits(2)) : null;
        byte[] data = raw ? r.take(r.digits(4)) : null;
        ECPoint q = sm2Point(r.take(r.digits(4)));
        if (signature.length != 64) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        boolean ok;
        if (raw) {
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(false, new ParametersWithID(new ECPublicKeyParameters(q, SM2_DOMAIN), userId));
            s.update(data, 0, data.length);
            ok = s.verifySignature(signature);
        } else {
            ok = verifyE(new BigInteger(1, hash), signature, q);
        }
        if (!ok) throw new StandInDevice.DeviceError(VERIFY_FAILED);
        return new byte[0];
    }

    private static byte[] rsaSign(StandInDevice d, StandInDevice.Request r) throws Exception {
        boolean raw = raw(r);
        int hashMark = hashMark(r);
        byte[] in = raw ? r.take(r.digits(4)) : r.take(HASH_LENGTHS[hashMark]);
        PrivateKey key = d.keyPair(r.digits(2)).getPrivate();
        if (!"RSA".equals(key.getAlgorithm())) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        Signature s = rsaSignature(raw, hashMark);
        s.initSign(key);
        s.update(raw ? in : new DigestInfo(HASH_IDS[hashMark], in).getEncoded());
        return lengthAnd(s.sign());
    }

    private static byte[] rsaVerify(StandInDevice.Request r) throws Exception {
        byte[] signature = r.take(r.digits(4));
        boolean raw = raw(r);
        int hashMark = hashMark(r);
        byte[] in = raw ? r.take(r.digits(4)) : r.take(HASH_LENGTHS[hashMark]);
        PublicKey key = rsaPublic(r.take(r.digits(4)));
        int size = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        if (signature.length != size) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        Signature s = rsaSignature(raw, hashMark);
        s.initVerify(key);
        s.update(raw ? in : new DigestInfo(HASH_IDS[hashMark], in).getEncoded());
        if (!s.verify(signature)) throw new StandInDevice.DeviceError(VERIFY_FAILED);
        return new byte[0];
    }

    /** 8003: data type byte, the key name (its index) in 256 bytes, 2-byte length and data; the signature after a 2-byte length. */
    private static byte[] nakedSign(StandInDevice d, StandInDevice.Request r) throws Exception {
        r.take(1);
        KeyPair p = named(d, r.take(256));
        byte[] data = r.take(length2(r.take(2)));
        Signature s = nakedSignature(p);
        s.initSign(p.getPrivate());
        s.update(data);
        return length2And(s.sign());
    }

    /** 8004: as 8003 (type 2: 2-digit length and organization code for the name), then 2-byte length and signature and a return-signature option byte. */
    private static byte[] nakedVerify(StandInDevice d, StandInDevice.Request r) throws Exception {
        KeyPair p = named(d, r.take(1)[0] == 2 ? r.take(r.digits(2)) : r.take(256));
        byte[] data = r.take(length2(r.take(2)));
        byte[] signature = r.take(length2(r.take(2)));
        Signature s = nakedSignature(p);
        s.initVerify(p.getPublic());
        s.update(data);
        if (!s.verify(signature)) throw new StandInDevice.DeviceError(VERIFY_FAILED);
        return new byte[0];
    }

    /**
     * 8024: 4-digit key tag; then hash flag '1' and the 32-byte e, or '0', 2-byte length and data:
     * the detached PKCS#7 signature.
     */
    private static byte[] detachedSign(StandInDevice d, StandInDevice.Request r) throws Exception {
        int index = r.digits(4);
        byte[] hash = r.take(1)[0] == '1' ? r.take(32) : null;
        return length2And(signedData(d, index, hash == null ? r.take(length2(r.take(2))) : null, hash, false));
    }

    /** The PKCS#7 SignedData (DER) of data, or of the hash e, by the SM2 key at index, holding the data when attached. */
    private static byte[] signedData(StandInDevice d, int index, byte[] data, byte[] hash, boolean attached) throws Exception {
        ECPrivateKeyParameters key = sm2Private(d, index);
        byte[] rs = hash == null ? sm2SignData(key, DEFAULT_ID, data) : signE(new BigInteger(1, hash), key.getD());
        BigInteger[] v = PlainDSAEncoding.INSTANCE.decode(SM2_DOMAIN.getN(), rs);
        byte[] sig = StandardDSAEncoding.INSTANCE.encode(SM2_DOMAIN.getN(), v[0], v[1]);
        Certificate c = Certificate.getInstance(NetSignCommands.certificate(d, index));
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
        SignerInfo si = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(c.getIssuer(), c.getSerialNumber().getValue())),
                sm3, (ASN1Set) null, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign), new DEROctetString(sig), null);
        SignedData sd = new SignedData(new DERSet(sm3), new ContentInfo(CMSObjectIdentifiers.data,
                attached ? new DEROctetString(data) : null), new DERSet(c), null, new DERSet(si));
        return new ContentInfo(CMSObjectIdentifiers.signedData, sd).getEncoded(ASN1Encoding.DER);
    }

    /** The SignedData of a PKCS#7 signature, as DER or as its Base64 text. */
    private static SignedData signedData(byte[] b) {
        if (b.length > 0 && b[0] != 0x30) b = Base64.decode(b);
        ContentInfo ci = ContentInfo.getInstance(b);
        if (!CMSObjectIdentifiers.signedData.equals(ci.getContentType())) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return SignedData.getInstance(ci.getContent());
    }

    /** Verifies the first signer of sd over data, or over the hash e, with its certificate's key; "02" when it fails. */
    private static void verify(SignedData sd, byte[] data, byte[] hash) throws Exception {
        Certificate c = Certificate.getInstance(sd.getCertificates().getObjectAt(0));
        byte[] sig = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0)).getEncryptedDigest().getOctets();
        ECPoint q = SM2.getCurve().decodePoint(c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
        BigInteger[] v = StandardDSAEncoding.INSTANCE.decode(SM2_DOMAIN.getN(), sig);
        boolean ok;
        if (hash != null) {
            ok = verifyE(new BigInteger(1, hash), PlainDSAEncoding.INSTANCE.encode(SM2_DOMAIN.getN(), v[0], v[1]), q);
        } else {
            SM2Signer s = new SM2Signer();
            s.init(false, new ParametersWithID(new ECPublicKeyParameters(q, SM2_DOMAIN), DEFAULT_ID));
            s.update(data, 0, data.length);
            ok = s.verifySignature(sig);
        }
        if (!ok) throw new StandInDevice.DeviceError(VERIFY_FAILED);
    }

    /** The signer's certificate as Base64 text after a 2-byte length. */
    private static byte[] certInfo(SignedData sd) throws Exception {
        return length2And(Base64.encode(sd.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded(ASN1Encoding.DER)));
    }

    /** SM3withSM2 (default user id, r||s) for an SM2 pair, SHA256withRSA for an RSA pair. */
    private static Signature nakedSignature(KeyPair p) throws Exception {
        if ("RSA".equals(p.getPrivate().getAlgorithm())) return Signature.getInstance("SHA256withRSA", "BC");
        return Signature.getInstance("SM3withSM2", "BC");
    }

    /** The key pair whose index is the zero-padded GBK name, else whose certificate DN or organization code it is. */
    private static KeyPair named(StandInDevice d, byte[] dn) {
        return d.keyPair(nameIndex(d, dn));
    }

    /** The key index the zero-padded GBK name gives: the index itself, or a certificate DN or organization code. */
    private static int nameIndex(StandInDevice d, byte[] dn) {
        String name = new String(dn, java.nio.charset.Charset.forName("GBK")).trim();
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            int index = NetSignCommands.index(d, name);
            if (index < 0) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            return index;
        }
    }

    /** A 2-byte big-endian length. */
    private static int length2(byte[] b) {
        return (b[0] & 0xFF) << 8 | b[1] & 0xFF;
    }

    private static Signature rsaSignature(boolean raw, int hashMark) throws Exception {
        return Signature.getInstance(raw ? HASHES[hashMark] + "withRSA" : "NONEwithRSA", "BC");
    }

    /** SM2 signature of the hash e with the private key d, as r||s. */
    private static byte[] signE(BigInteger e, BigInteger d) {
        BigInteger n = SM2_DOMAIN.getN();
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger rr = e.add(SM2_DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
            if (rr.signum() == 0 || rr.add(k).equals(n)) continue;
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(rr.multiply(d))).mod(n);
            if (s.signum() == 0) continue;
            return concat(BigIntegers.asUnsignedByteArray(32, rr), BigIntegers.asUnsignedByteArray(32, s));
        }
    }

    private static boolean verifyE(BigInteger e, byte[] signature, ECPoint q) {
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger rr = new BigInteger(1, Arrays.copyOf(signature, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
        if (rr.signum() == 0 || rr.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) return false;
        BigInteger t = rr.add(s).mod(n);
        if (t.signum() == 0) return false;
        ECPoint x = SM2_DOMAIN.getG().multiply(s).add(q.multiply(t)).normalize();
        return e.add(x.getAffineXCoord().toBigInteger()).mod(n).equals(rr);
    }

    /** A digit '1' (the original data) or '0' (a hash); any other is bad data. */
    static boolean raw(StandInDevice.Request r) {
        switch (r.take(1)[0]) {
            case '0': return false;
            case '1': return true;
            default: throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static int hashMark(StandInDevice.Request r) {
        int m = r.take(1)[0] - '0';
        if (m < 0 || m > 2) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return m;
    }

    /** An SM2 public key as X||Y, 04||X||Y or X.509 DER. */
    static ECPoint sm2Point(byte[] pk) throws Exception {
        if (pk.length == 64) return SM2.getCurve().decodePoint(concat(new byte[] {4}, pk));
        if (pk.length == 65) return SM2.getCurve().decodePoint(pk);
        PublicKey k = KeyFactory.getInstance("EC", "BC").generatePublic(new X509EncodedKeySpec(pk));
        return ((ECPublicKey) k).getQ();
    }

    /** An RSA public key as X.509 or PKCS#1 DER. */
    static PublicKey rsaPublic(byte[] pk) throws Exception {
        KeyFactory f = KeyFactory.getInstance("RSA", "BC");
        try {
            return f.generatePublic(new X509EncodedKeySpec(pk));
        } catch (Exception e) {
            RSAPublicKey k = RSAPublicKey.getInstance(pk);
            return f.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        }
    }
}
