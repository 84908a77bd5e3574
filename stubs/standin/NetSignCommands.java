package standin;

import static standin.StandInDevice.length2And;
import static standin.StandInDevice.lengthAnd;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

/**
 * UnionPay signing and verifying, 8024 (reply 8025) and 8025 (reply 8026), are answered with the
 * detached signatures in SignatureCommands, their lengths 2 binary bytes.
 * 8005 (reply 8006) has the key whose certificate name (see index) fills the first 256 bytes (GBK,
 * zero-filled), 2 uppercase hex digits of data length and the data; it answers a 2-byte binary
 * length and the r||s signature, SM3withSM2 with the default user id.
 * 8006 (reply 8007) verifies such a signature: 2-digit length and data, 2-digit length and r||s, a
 * 2-byte flag; the request names no key, so the device tries each SM2 key it holds and answers "02"
 * when none verifies; flag 0x0001 asks for the signer's certificate, as Base64 text after a 2-byte
 * binary length.
 * 8012 (reply 8013) verifies the same way, the signature (r||s or DER, as 8003 gives it) as Base64
 * text; with flag 0x0002 the key is the one whose certificate carries the organization code (2-digit
 * length and code) that follows. It answers the signer's certificate as 8006 does.
 * 0102 (reply 0103) opens the private key at a 4-digit index with a password (4-digit length and
 * password; the stand-in keeps no key passwords and takes any), 0103 (reply 0104) releases it; 0200 (reply 0201) answers the public key at a 4-digit
 * index as a 516-byte block: 4-byte bit length, X and Y each right-aligned in 64 bytes, zeros.
 * Network signing by certificate: 6C sign (reply 6D), 6D verify (reply 6E). Both have the
 * certificate model ('0' serial number, '1' DN), 4-digit length and the serial number or DN of a
 * certificate the device holds for an SM2 key (see dn), 4-digit length and data; 6C answers 4-digit
 * length and r||s, 6D has 4-digit length and r||s and answers "02" when it does not verify.
 */
final class NetSignCommands {
    private static final Map<KeyPair, byte[]> CERTS = new ConcurrentHashMap<KeyPair, byte[]>();

    static void register(StandInDevice d) {
        d.on("\u0080\u0005", "\u0080\u0006", r -> {
            String name = new String(r.take(256), java.nio.charset.Charset.forName("GBK")).replace("\0", "").trim();
            int index = index(d, name);
            if (index < 0) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            ECPrivateKeyParameters key = SignatureCommands.sm2Private(d, index);
            byte[] data = r.take(hex2(r.take(2)));
            return length2And(SignatureCommands.sm2SignData(key, SignatureCommands.DEFAULT_ID, data));
        });
        d.on("\u0080\u0006", "\u0080\u0007", r -> detachedVerify(d, r.take(r.digits(2)), r.take(r.digits(2)), r.take(2)[1]));
        d.on("\u0080\u0012", "\u0080\u0013", r -> {
            byte[] data = r.take(r.digits(2));
            byte[] sig = r.take(r.digits(2));
            try {
                sig = Base64.decode(sig);
            } catch (RuntimeException e) {
                throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            }
            int flag = r.take(2)[1];
            int index = flag == 2 ? index(d, new String(r.take(r.digits(2)), StandardCharsets.UTF_8)) : signer(d, data, sig);
            if (index < 0) throw new StandInDevice.DeviceError(flag == 2 ? StandInDevice.KEY_NOT_FOUND : SignatureCommands.VERIFY_FAILED);
            if (!verify(d, index, data, sig)) throw new StandInDevice.DeviceError(SignatureCommands.VERIFY_FAILED);
            return length2And(Base64.toBase64String(certificate(d, index)).getBytes(StandardCharsets.US_ASCII));
        });
        d.on("\u0001\u0002", "\u0001\u0003", r -> {
            SignatureCommands.sm2Private(d, r.digits(4));
            r.take(r.digits(4));
            return new byte[0];
        });
        d.on("\u0001\u0003", "\u0001\u0004", r -> {
            SignatureCommands.sm2Private(d, r.digits(4));
            return new byte[0];
        });
        d.on("\u0002\u0000", "\u0002\u0001", r -> {
            int index = r.digits(4);
            SignatureCommands.sm2Private(d, index);
            ECPoint q = ((ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(d.keyPair(index).getPublic())).getQ().normalize();
            byte[] block = new byte[516];
            block[2] = 1; // 256 bits
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()), 0, block, 36, 32);
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()), 0, block, 100, 32);
            return block;
        });
        d.on("6C", "6D", r -> {
            ECPrivateKeyParameters key = SignatureCommands.sm2Private(d, certIndex(d, r));
            byte[] data = r.take(r.digits(4));
            byte[] sig = SignatureCommands.sm2SignData(key, SignatureCommands.DEFAULT_ID, data);
            return lengthAnd(sig);
        });
        d.on("6D", "6E", r -> {
            int index = certIndex(d, r);
            byte[] data = r.take(r.digits(4));
            byte[] sig = r.take(r.digits(4));
            if (sig.length != 64) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            if (!verify(d, index, data, sig)) throw new StandInDevice.DeviceError(SignatureCommands.VERIFY_FAILED);
            return new byte[0];
        });
    }

    /** 8006: the signature checked against each SM2 key the device holds; flag 1 answers the signer's certificate. */
    private static byte[] detachedVerify(StandInDevice d, byte[] data, byte[] sig, int flag) throws Exception {
        if (sig.length != 64) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        int index = signer(d, data, sig);
        if (index < 0) throw new StandInDevice.DeviceError(SignatureCommands.VERIFY_FAILED);
        if (flag != 1) return new byte[0];
        return length2And(Base64.toBase64String(certificate(d, index)).getBytes(StandardCharsets.US_ASCII));
    }

    /** The index of the SM2 key whose signature over data this is, or -1. */
    private static int signer(StandInDevice d, byte[] data, byte[] sig) throws Exception {
        for (int i : d.keys.keySet()) {
            if (isSm2(d, i) && verify(d, i, data, sig)) return i;
        }
        return -1;
    }

    /** SM3withSM2 check of r||s (64 bytes) or DER with the default user id and the public key at this index. */
    static boolean verify(StandInDevice d, int index, byte[] data, byte[] sig) throws Exception {
        SM2Signer s = new SM2Signer(sig.length == 64 ? PlainDSAEncoding.INSTANCE : StandardDSAEncoding.INSTANCE);
        s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(d.keyPair(index).getPublic()), SignatureCommands.DEFAULT_ID));
        s.update(data, 0, data.length);
        return s.verifySignature(sig);
    }

    /**
     * The index of the SM2 key a certificate name names: its index in decimal, or its certificate's
     * serial number (hexadecimal), DN or organization code; -1 when the device holds none.
     */
    static int index(StandInDevice d, String name) {
        for (int i : d.keys.keySet()) {
            if (isSm2(d, i) && (name.equals(String.valueOf(i)) || name.equalsIgnoreCase(Integer.toHexString(i))
                    || name.equals(dn(i)) || name.equals(organization(i)))) return i;
        }
        return -1;
    }

    /**
     * The certificate the device holds for the SM2 key at this index: self-signed, its DN and serial
     * number the index's. Built with bcprov alone: bcpkix's builders load its signed
     * org.bouncycastle.cms classes, which clash with SydCmsUtil in the same JVM.
     */
    static byte[] certificate(StandInDevice d, int index) throws Exception {
        return CERTS.computeIfAbsent(d.keyPair(index), p -> {
            try {
                X500Name dn = new X500Name(dn(index));
                AlgorithmIdentifier alg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
                V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
                g.setSerialNumber(new ASN1Integer(index));
                g.setIssuer(dn);
                g.setSubject(dn);
                g.setStartDate(new Time(new Date()));
                g.setEndDate(new Time(new Date(System.currentTimeMillis() + 365L * 86400000L)));
                g.setSignature(alg);
                g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(p.getPublic().getEncoded()));
                TBSCertificate tbs = g.generateTBSCertificate();
                Signature s = Signature.getInstance("SM3withSM2", "BC");
                s.initSign(p.getPrivate());
                s.update(tbs.getEncoded("DER"));
                return new DERSequence(new ASN1Encodable[] {tbs, alg, new DERBitString(s.sign())}).getEncoded("DER");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The DN of the certificate the device holds for the SM2 key at this index; its serial number is the index. */
    static String dn(int index) {
        return "CN=SM2 key " + index + ",OU=" + organization(index) + ",O=Stand-in";
    }

    /** The organization code the certificate of the SM2 key at this index carries (in its DN). */
    static String organization(int index) {
        return String.format("%08d-%d", 10000000 + index, index);
    }

    /** Certificate model ('0' serial number, '1' DN) and 4-digit length and value: the key index it names. */
    private static int certIndex(StandInDevice d, StandInDevice.Request r) throws Exception {
        int model = r.take(1)[0];
        String id = new String(r.take(r.digits(4)), StandardCharsets.UTF_8).trim();
        for (int i : d.keys.keySet()) {
            if (!isSm2(d, i)) continue;
            if (model == '0' ? id.equalsIgnoreCase(Integer.toHexString(i)) : model == '1' && id.equals(dn(i))) return i;
        }
        throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
    }

    /** Two uppercase hexadecimal digits as a number. */
    private static int hex2(byte[] b) {
        try {
            return Integer.parseInt(new String(b, StandardCharsets.US_ASCII), 16);
        } catch (NumberFormatException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static boolean isSm2(StandInDevice d, int i) {
        Object k = d.keys.get(i);
        return k instanceof KeyPair && ((KeyPair) k).getPrivate() instanceof ECPrivateKey;
    }
}
