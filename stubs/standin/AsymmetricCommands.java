package standin;

import static standin.StandInDevice.lengthAnd;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * Public key encryption (77, and 7A in the other SM2 order) and private key decryption (78, and 79
 * in the other SM2 order). Fields: AlgorithmKey '0' RSA / '1' SM2; for RSA a padding byte ('1'
 * PKCS#1 v1.5, '0' none); 78/79 then a 2-digit private key index, "99" meaning a 4-digit length and
 * the private key follow; a 4-digit length and the key or data. SM2 ciphers are C1C3C2 for 77/78
 * and C1C2C3 for 7A/79, C1 uncompressed. Public keys: SM2 as X||Y, 04||X||Y or X.509 DER; RSA as
 * X.509 or PKCS#1 DER. SM2 private keys as the 32 bytes of d or PKCS#8 DER.
 */
final class AsymmetricCommands {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN =
            new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    static void register(StandInDevice d) {
        d.on("77", "78", r -> encrypt(r, SM2Engine.Mode.C1C3C2));
        d.on("7A", "7B", r -> encrypt(r, SM2Engine.Mode.C1C2C3));
        d.on("78", "79", r -> decrypt(d, r, SM2Engine.Mode.C1C3C2));
        d.on("79", "7A", r -> decrypt(d, r, SM2Engine.Mode.C1C2C3));
    }

    private static byte[] encrypt(StandInDevice.Request r, SM2Engine.Mode mode) throws Exception {
        boolean rsa = rsa(r);
        String padding = rsa ? padding(r) : null;
        byte[] pk = r.take(r.digits(4));
        byte[] data = r.take(r.digits(4));
        if (rsa) {
            Cipher c = Cipher.getInstance(padding, "BC");
            c.init(Cipher.ENCRYPT_MODE, SignatureCommands.rsaPublic(pk), RANDOM);
            return lengthAnd(c.doFinal(data));
        }
        if (data.length == 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        SM2Engine e = new SM2Engine(mode);
        e.init(true, new ParametersWithRandom(new ECPublicKeyParameters(SignatureCommands.sm2Point(pk), SM2_DOMAIN), RANDOM));
        return lengthAnd(e.processBlock(data, 0, data.length));
    }

    private static byte[] decrypt(StandInDevice d, StandInDevice.Request r, SM2Engine.Mode mode) throws Exception {
        boolean rsa = rsa(r);
        String padding = rsa ? padding(r) : null;
        int index = r.digits(2);
        byte[] sk = index == 99 ? r.take(r.digits(4)) : null;
        byte[] data = r.take(r.digits(4));
        if (rsa) {
            if (sk != null) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            PrivateKey key = d.keyPair(index).getPrivate();
            if (!"RSA".equals(key.getAlgorithm())) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            Cipher c = Cipher.getInstance(padding, "BC");
            c.init(Cipher.DECRYPT_MODE, key);
            return lengthAnd(c.doFinal(data));
        }
        ECPrivateKeyParameters key;
        if (sk != null) {
            key = new ECPrivateKeyParameters(sm2D(sk), SM2_DOMAIN);
        } else {
            KeyPair p = d.keyPair(index);
            if (!(p.getPrivate() instanceof ECPrivateKey)) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            key = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(p.getPrivate());
        }
        SM2Engine e = new SM2Engine(mode);
        e.init(false, key);
        return lengthAnd(e.processBlock(data, 0, data.length));
    }

    /** The algorithm digit: '0' RSA, '1' SM2, any other bad data. */
    private static boolean rsa(StandInDevice.Request r) {
        return !SignatureCommands.raw(r);
    }

    private static String padding(StandInDevice.Request r) {
        switch (r.take(1)[0]) {
            case '0': return "RSA/ECB/NoPadding";
            case '1': return "RSA/ECB/PKCS1Padding";
            default: throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static BigInteger sm2D(byte[] sk) throws Exception {
        if (sk.length <= 33) return new BigInteger(1, sk);
        PrivateKey k = KeyFactory.getInstance("EC", "BC").generatePrivate(new PKCS8EncodedKeySpec(sk));
        return ((ECPrivateKey) k).getS();
    }
}
