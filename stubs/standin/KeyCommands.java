package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/** Key generation and key getters: E2 (SM2 or RSA pair), A0 (symmetric key under the LMK), QQ (public key of an index). */
final class KeyCommands {
    static void register(StandInDevice d) {
        d.on("E2", "E3", r -> genKeyPair(d, r));
        d.on("A0", "A1", r -> genSymmetric(d, r));
        d.on("QQ", "QR", r -> publicKey(d, r));
    }

    /** E2: algorithm '0' RSA or '1' SM2, 4-digit length, optional index; private key (PKCS#8) and public key (X.509), each after 4 digits of length. */
    private static byte[] genKeyPair(StandInDevice d, StandInDevice.Request r) {
        int alg = r.digits(1);
        int bits = r.digits(4);
        String index = new String(r.rest(), StandardCharsets.US_ASCII).replace("@", "").trim();
        KeyPair kp;
        try {
            if (alg == 1) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
                g.initialize(new ECGenParameterSpec("sm2p256v1"));
                kp = g.generateKeyPair();
            } else if (alg == 0) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "BC");
                g.initialize(bits);
                kp = g.generateKeyPair();
            } else {
                throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            }
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        if (!index.isEmpty()) d.keys.put(Integer.parseInt(index), kp);
        return concat(lv(kp.getPrivate().getEncoded()), lv(kp.getPublic().getEncoded()));
    }

    /** A0 mode 0: 3-byte key type, scheme letter (Z 8, X/U 16, T/Y 24 bytes), 'N'; scheme, key under the LMK (hex), 16 hex digits of KCV. */
    private static byte[] genSymmetric(StandInDevice d, StandInDevice.Request r) {
        if (r.digits(1) != 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        r.take(3);
        char scheme = (char) r.take(1)[0];
        int n = scheme == 'Z' ? 8 : scheme == 'X' || scheme == 'U' ? 16 : scheme == 'T' || scheme == 'Y' ? 24 : -1;
        if (n < 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] key = d.randomBytes(n);
        byte[] underLmk = des(d.lmk, key);
        byte[] kcv = Arrays.copyOf(des(key, new byte[8]), 8);
        String out = scheme + Hex.toHexString(underLmk).toUpperCase() + Hex.toHexString(kcv).toUpperCase();
        return out.getBytes(StandardCharsets.US_ASCII);
    }

    /** QQ: key type digit then the index; the public key (X.509) of the pair there after 4 digits of length. */
    private static byte[] publicKey(StandInDevice d, StandInDevice.Request r) {
        r.digits(1);
        String index = new String(r.rest(), StandardCharsets.US_ASCII).trim();
        int i;
        try {
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        }
        return lv(d.keyPair(i).getPublic().getEncoded());
    }

    /** DES (8-byte key) or DESede (16 or 24) ECB encryption of whole blocks. */
    static byte[] des(byte[] key, byte[] data) {
        try {
            String alg = key.length == 8 ? "DES" : "DESede";
            Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding", "BC");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static byte[] lv(byte[] v) {
        return concat(String.format("%04d", v.length).getBytes(StandardCharsets.US_ASCII), v);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
