package standin;

import static standin.StandInDevice.concat;
import static standin.StandInDevice.lengthAnd;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Digital envelopes and session keys: 72 (a fresh SM4 session key under an SM2 public key the
 * request carries, and under the LMK), 6A (data enveloped for a recipient: a CMS EnvelopedData,
 * SM4/ECB content, its key under the recipient's SM2 public key, C1C3C2), 6B (an envelope opened
 * with a recipient's private key). The recipients are the device's SM2 pairs: certificate serial
 * number the index in hexadecimal, DN "CN=StandIn" and the index. Session keys come back under
 * the LMK as 73 gives them ('X' and hex, then 16 hex digits of KCV).
 */
final class EnvelopeCommands {
    static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
    static final ASN1ObjectIdentifier SM4_ECB = new ASN1ObjectIdentifier("1.2.156.10197.1.104.1");

    static void register(StandInDevice d) {
        d.on("72", "73", r -> sessionKey(d, r));
        d.on("6A", "6B", r -> envelope(d, r));
        d.on("6B", "6C", r -> open(d, r));
    }

    /** 72: 4 digits of length, the public key (X.509, 64-byte point, or their Base64), the LMK digit. */
    private static byte[] sessionKey(StandInDevice d, StandInDevice.Request r) throws Exception {
        PublicKey pub = publicKey(r.take(r.digits(4)));
        r.digits(1);
        byte[] key = d.randomBytes(16);
        return concat(lengthAnd(sm2(true, ECUtil.generatePublicKeyParameter(pub), d, key)), underLmk(d, key));
    }

    /**
     * 6A: alg digit ('1' SM2_SM4_ECB, '2' the same with an org code, '3' PKCS7_SM2_SM4_ECB),
     * certificate model ('0' serial number, '1' DN), its 4-digit length and value, 4 digits of
     * length and the data, key type digit, for alg '2' 2 digits of length and the org code. The
     * envelope after 4 digits of length, then its content key under the LMK.
     */
    private static byte[] envelope(StandInDevice d, StandInDevice.Request r) throws Exception {
        int alg = r.digits(1);
        if (alg < 1 || alg > 3) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        int model = r.digits(1);
        int index = recipient(d, model, r.take(r.digits(4)));
        byte[] data = r.take(r.digits(4));
        r.digits(1);
        if (alg == 2) r.take(r.digits(2));
        byte[] key = d.randomBytes(16);
        IssuerAndSerialNumber rid = new IssuerAndSerialNumber(dn(index), BigInteger.valueOf(index));
        byte[] wrapped = sm2(true, ECUtil.generatePublicKeyParameter(d.keyPair(index).getPublic()), d, key);
        RecipientInfo ri = new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(rid),
                new AlgorithmIdentifier(SM2_ENCRYPT), new DEROctetString(wrapped)));
        EncryptedContentInfo eci = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                new AlgorithmIdentifier(SM4_ECB), new DEROctetString(sm4(Cipher.ENCRYPT_MODE, key, data)));
        EnvelopedData env = new EnvelopedData(null, new DERSet(ri), eci, (org.bouncycastle.asn1.ASN1Set) null);
        byte[] der = new ContentInfo(CMSObjectIdentifiers.envelopedData, env).getEncoded(ASN1Encoding.DER);
        return concat(lengthAnd(der), underLmk(d, key));
    }

    /**
     * 6B: optional p flag digit, certificate model, its 4-digit length and value, 4 digits of length
     * and the envelope, key type digit. The data after 4 digits of length, its content key under the
     * LMK, "0000" (no org code).
     */
    private static byte[] open(StandInDevice d, StandInDevice.Request r) throws Exception {
        byte[] b = r.rest();
        for (int skip = 0; skip <= 1; skip++) {
            StandInDevice.Request q = new StandInDevice.Request(Arrays.copyOfRange(b, skip, b.length));
            int model;
            byte[] cert;
            byte[] env;
            try {
                model = q.digits(1);
                cert = q.take(q.digits(4));
                env = q.take(q.digits(4));
                q.digits(1);
                if (q.rest().length != 0) continue;
            } catch (StandInDevice.DeviceError e) {
                continue;
            }
            KeyPair pair = d.keyPair(recipient(d, model, cert));
            EnvelopedData ed = EnvelopedData.getInstance(ContentInfo.getInstance(env).getContent());
            KeyTransRecipientInfo ktri = KeyTransRecipientInfo.getInstance(
                    RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(0)).getInfo());
            byte[] key = sm2(false, ECUtil.generatePrivateKeyParameter(pair.getPrivate()), d,
                    ktri.getEncryptedKey().getOctets());
            byte[] data = sm4(Cipher.DECRYPT_MODE, key, ed.getEncryptedContentInfo().getEncryptedContent().getOctets());
            return concat(concat(lengthAnd(data), underLmk(d, key)), "0000".getBytes(StandardCharsets.US_ASCII));
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /** The index of the SM2 pair a certificate serial number (model 0) or DN (model 1) names. */
    private static int recipient(StandInDevice d, int model, byte[] cert) {
        String s = new String(cert, StandardCharsets.US_ASCII).trim();
        for (Integer i : d.keys.keySet()) {
            Object k = d.keys.get(i);
            if (!(k instanceof KeyPair) || !"EC".equals(((KeyPair) k).getPublic().getAlgorithm())) continue;
            if (model == 0 ? s.equalsIgnoreCase(Integer.toHexString(i)) : s.equals(dn(i).toString())) return i;
        }
        throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
    }

    static X500Name dn(int index) {
        return new X500Name("CN=StandIn" + index);
    }

    private static PublicKey publicKey(byte[] b) {
        try {
            if (b.length > 0 && b[0] != 0x30 && b[0] != 0x04 && b.length != 64) b = Base64.decode(new String(b, StandardCharsets.US_ASCII).trim());
            if (b.length == 64 || b.length == 65 && b[0] == 0x04) {
                byte[] p = b.length == 65 ? b : concat(new byte[] {0x04}, b);
                org.bouncycastle.jce.spec.ECNamedCurveParameterSpec spec =
                        org.bouncycastle.jce.ECNamedCurveTable.getParameterSpec("sm2p256v1");
                return java.security.KeyFactory.getInstance("EC", "BC").generatePublic(
                        new org.bouncycastle.jce.spec.ECPublicKeySpec(spec.getCurve().decodePoint(p), spec));
            }
            return java.security.KeyFactory.getInstance("EC", "BC").generatePublic(new X509EncodedKeySpec(b));
        } catch (Exception e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static byte[] sm2(boolean encrypt, org.bouncycastle.crypto.CipherParameters key, StandInDevice d, byte[] in) {
        try {
            SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
            e.init(encrypt, encrypt ? new ParametersWithRandom(key, new java.security.SecureRandom()) : key);
            return e.processBlock(in, 0, in.length);
        } catch (Exception e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static byte[] sm4(int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("SM4/ECB/PKCS7Padding", "BC");
            c.init(mode, new SecretKeySpec(key, "SM4"));
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    /** The 16-byte key under the LMK as 73 answers it: 'X', hex, 16 hex digits of KCV. */
    private static byte[] underLmk(StandInDevice d, byte[] key) {
        String kcv = Hex.toHexString(KeyCommands.des(key, new byte[8]));
        return ("X" + Hex.toHexString(KeyCommands.des(d.lmk, key)) + kcv).toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }
}
