package standin;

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

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * Signatures by key index: 74 SM2 sign, 75 SM2 verify, 7B RSA sign, 7C RSA verify. Data type '0'
 * a hash (SM2: the 32-byte e), '1' the original data (SM2: 2-digit user id length and user id,
 * 74 then 4-digit length and the signer's public key; then 4-digit length and data). RSA hash mark
 * '0' SHA-1, '1' SHA-256, '2' MD5, PKCS#1 v1.5. 74/7B end with a 2-digit private key index; the
 * signature comes back after 4 digits of length (SM2 as r||s). 75/7C start with 4-digit length and
 * signature, end with 4-digit length and public key, and answer "02" when it does not verify.
 */
final class SignatureCommands {
    /** The device's code for a signature that does not verify. */
    static final String VERIFY_FAILED = "02";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN =
            new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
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
        KeyPair p = d.keyPair(certNo(r));
        byte[] data = r.take(r.digits(4));
        byte[] signature = r.take(r.digits(4));
        if (signature.length != 64) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(p.getPublic()), DEFAULT_ID));
        s.update(data, 0, data.length);
        if (!s.verifySignature(signature)) throw new StandInDevice.DeviceError(VERIFY_FAILED);
        return new byte[0];
    }

    private static int certNo(StandInDevice.Request r) {
        try {
            return Integer.parseInt(new String(r.take(r.digits(4)), StandardCharsets.US_ASCII).trim());
        } catch (NumberFormatException e) {
            throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        }
    }

    private static ECPrivateKeyParameters sm2Private(StandInDevice d, int index) throws Exception {
        KeyPair p = d.keyPair(index);
        if (!(p.getPrivate() instanceof ECPrivateKey)) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        return (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(p.getPrivate());
    }

    private static byte[] sm2SignData(ECPrivateKeyParameters key, byte[] userId, byte[] data) throws Exception {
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

    /** SM3withSM2 (default user id, r||s) for an SM2 pair, SHA256withRSA for an RSA pair. */
    private static Signature nakedSignature(KeyPair p) throws Exception {
        if ("RSA".equals(p.getPrivate().getAlgorithm())) return Signature.getInstance("SHA256withRSA", "BC");
        return Signature.getInstance("SM3withSM2", "BC");
    }

    /** The key pair whose index is the zero-padded GBK name, else whose certificate DN or organization code it is. */
    private static KeyPair named(StandInDevice d, byte[] dn) {
        String name = new String(dn, java.nio.charset.Charset.forName("GBK")).trim();
        try {
            return d.keyPair(Integer.parseInt(name));
        } catch (NumberFormatException e) {
            int index = NetSignCommands.index(d, name);
            if (index < 0) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            return d.keyPair(index);
        }
    }

    /** A 2-byte length: two ASCII digits, else big-endian binary. */
    private static int length2(byte[] b) {
        if (Character.isDigit(b[0]) && Character.isDigit(b[1])) return (b[0] - '0') * 10 + b[1] - '0';
        return (b[0] & 0xFF) << 8 | b[1] & 0xFF;
    }

    private static byte[] length2And(byte[] b) {
        byte[] n = b.length < 100 ? String.format("%02d", b.length).getBytes(StandardCharsets.US_ASCII)
                : new byte[] {(byte) (b.length >> 8), (byte) b.length};
        return concat(n, b);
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

    private static boolean raw(StandInDevice.Request r) {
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
    private static ECPoint sm2Point(byte[] pk) throws Exception {
        if (pk.length == 64) return SM2.getCurve().decodePoint(concat(new byte[] {4}, pk));
        if (pk.length == 65) return SM2.getCurve().decodePoint(pk);
        PublicKey k = KeyFactory.getInstance("EC", "BC").generatePublic(new X509EncodedKeySpec(pk));
        return ((ECPublicKey) k).getQ();
    }

    /** An RSA public key as X.509 or PKCS#1 DER. */
    private static PublicKey rsaPublic(byte[] pk) throws Exception {
        KeyFactory f = KeyFactory.getInstance("RSA", "BC");
        try {
            return f.generatePublic(new X509EncodedKeySpec(pk));
        } catch (Exception e) {
            RSAPublicKey k = RSAPublicKey.getInstance(pk);
            return f.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        }
    }

    /** The reply: 4-digit length, then the bytes. */
    private static byte[] lengthAnd(byte[] b) {
        return concat(String.format("%04d", b.length).getBytes(StandardCharsets.US_ASCII), b);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
