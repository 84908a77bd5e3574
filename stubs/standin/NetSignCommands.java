package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * UnionPay signing, 8024 (reply 8025), is answered with the detached signatures in
 * SignatureCommands. 8005 (reply 8006) has the key whose certificate DN fills the first 256 bytes
 * (GBK, zero-filled), 2 uppercase hex digits of data length and the data; it answers a 2-byte
 * binary length and the r||s signature, SM3withSM2 with the default user id.
 * 8017 (reply 8018) has optional 1-digit flags, 2-digit length and the certificate ID (the serial
 * number) and a 1-digit type; it answers a 2-byte binary length and the DER certificate.
 * Network signing by certificate: 6C sign (reply 6D), 6D verify (reply 6E). Both have the
 * certificate model ('0' serial number, '1' DN), 4-digit length and the serial number or DN of a
 * certificate the device holds for an SM2 key (see dn), 4-digit length and data; 6C answers 4-digit
 * length and r||s, 6D has 4-digit length and r||s and answers "02" when it does not verify.
 */
final class NetSignCommands {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<KeyPair, byte[]> CERTS = new ConcurrentHashMap<KeyPair, byte[]>();
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    static void register(StandInDevice d) {
        d.on("\u0080\u0005", "\u0080\u0006", r -> {
            String name = new String(r.take(256), java.nio.charset.Charset.forName("GBK")).replace("\0", "").trim();
            ECPrivateKeyParameters key = null;
            for (int i : d.keys.keySet()) {
                if (isSm2(d, i) && name.equals(dn(i))) key = sm2Private(d, i);
            }
            if (key == null) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            byte[] data = r.take(hex2(r.take(2)));
            return length2And(sign(key, data));
        });
        d.on("6C", "6D", r -> {
            ECPrivateKeyParameters key = sm2Private(d, certIndex(d, r));
            byte[] data = r.take(r.digits(4));
            byte[] sig = sign(key, data);
            return concat(String.format("%04d", sig.length).getBytes(StandardCharsets.US_ASCII), sig);
        });
        d.on("6D", "6E", r -> {
            int index = certIndex(d, r);
            byte[] data = r.take(r.digits(4));
            byte[] sig = r.take(r.digits(4));
            if (sig.length != 64) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(d.keyPair(index).getPublic()), DEFAULT_ID));
            s.update(data, 0, data.length);
            if (!s.verifySignature(sig)) throw new StandInDevice.DeviceError(SignatureCommands.VERIFY_FAILED);
            return new byte[0];
        });
    }

    /**
     * The certificate the device holds for the SM2 key at this index: self-signed, its DN and serial
     * number the index's. Built with bcprov alone: bcpkix's builders load its signed
     * org.bouncycastle.cms classes, after which SydCmsUtil cannot load in the same JVM.
     */
    static byte[] certificate(StandInDevice d, int index) throws Exception {
        return CERTS.computeIfAbsent(d.keyPair(index), p -> {
            try {
                X500Name dn = new X500Name(dn(index));
                Date now = new Date();
                AlgorithmIdentifier alg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
                V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
                g.setSerialNumber(new ASN1Integer(index));
                g.setIssuer(dn);
                g.setSubject(dn);
                g.setStartDate(new Time(now));
                g.setEndDate(new Time(new Date(now.getTime() + 365L * 86400000L)));
                g.setSignature(alg);
                g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(p.getPublic().getEncoded()));
                TBSCertificate tbs = g.generateTBSCertificate();
                java.security.Signature s = java.security.Signature.getInstance("SM3withSM2", "BC");
                s.initSign(p.getPrivate());
                s.update(tbs.getEncoded("DER"));
                return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {tbs, alg, new DERBitString(s.sign())})
                        .getEncoded("DER");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The DN of the certificate the device holds for the SM2 key at this index; its serial number is the index. */
    static String dn(int index) {
        return "CN=SM2 key " + index + ",O=Stand-in";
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

    /** SM3withSM2 with the default user id, r||s. */
    private static byte[] sign(ECPrivateKeyParameters key, byte[] data) throws Exception {
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(true, new ParametersWithID(new ParametersWithRandom(key, RANDOM), DEFAULT_ID));
        s.update(data, 0, data.length);
        return s.generateSignature();
    }

    private static boolean isSm2(StandInDevice d, int i) {
        Object k = d.keys.get(i);
        return k instanceof KeyPair && ((KeyPair) k).getPrivate() instanceof ECPrivateKey;
    }

    private static ECPrivateKeyParameters sm2Private(StandInDevice d, int index) throws Exception {
        KeyPair p = d.keyPair(index);
        if (!(p.getPrivate() instanceof ECPrivateKey)) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        return (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(p.getPrivate());
    }

    /** A 2-byte binary length, then the bytes. */
    private static byte[] length2And(byte[] b) {
        return concat(new byte[] {(byte) (b.length >> 8), (byte) b.length}, b);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
