package standin;

import static standin.StandInDevice.concat;
import static standin.StandInDevice.lengthAnd;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * Key generation and key getters: E2 (SM2 or RSA pair), A0 (symmetric key under the LMK), A2 (key
 * component under the LMK), A4 (key from components under the LMK), NE
 * (symmetric key stored at an index), LB (key under the LMK stored at an index), QQ and QX (public
 * key of an index), QP (SM2 private key of an index under the LMK), 73 (key under an SM2 public key
 * turned to the LMK).
 */
final class KeyCommands {
    static void register(StandInDevice d) {
        d.on("E2", "E3", r -> genKeyPair(d, r));
        d.on("A0", "A1", r -> genSymmetric(d, r));
        d.on("A2", "A3", r -> genComponent(d, r));
        d.on("A4", "A5", r -> compose(d, r));
        d.on("NE", "NF", r -> genStored(d, r));
        d.on("73", "74", r -> toLmk(d, r));
        d.on("LB", "LC", r -> storeKey(d, r));
        d.on("QQ", "QR", r -> publicKey(d, r));
        d.on("QX", "QY", r -> publicKey(d, r));
        d.on("QP", "QR", r -> privateKey(d, r));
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
        return concat(lengthAnd(kp.getPrivate().getEncoded()), lengthAnd(kp.getPublic().getEncoded()));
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

    /**
     * NE: 3-byte key type, algorithm digit ('0' SM4 or '1' 3DES, 16 bytes; '2' 3DES, 24 bytes), flag,
     * the index the key is stored at; scheme, key under the LMK (hex), 6 hex digits of KCV.
     */
    private static byte[] genStored(StandInDevice d, StandInDevice.Request r) {
        r.take(3);
        int alg = r.digits(1);
        r.take(1);
        String index = new String(r.rest(), StandardCharsets.US_ASCII);
        if (alg < 0 || alg > 2) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        if (!index.matches("[0-9]{1,4}")) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        byte[] key = d.randomBytes(alg == 2 ? 24 : 16);
        d.keys.put(Integer.parseInt(index), key);
        String kcv = Hex.toHexString(des(key, new byte[8]), 0, 3);
        return ((alg == 2 ? "T" : "X") + Hex.toHexString(des(d.lmk, key)) + kcv).toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }

    /** Key bytes of a scheme: digit '0' or '1' (SM4, 3DES-112) or letter X/U 16, '2' or T/Y 24, Z 8. */
    private static int schemeBytes(byte c) {
        return c == '0' || c == '1' || c == 'X' || c == 'U' ? 16 : c == '2' || c == 'T' || c == 'Y' ? 24 : c == 'Z' ? 8 : -1;
    }

    /** A2: 3-byte key type, scheme, print flag; a random component under the LMK after its scheme letter (hex). */
    private static byte[] genComponent(StandInDevice d, StandInDevice.Request r) {
        r.take(3);
        int n = schemeBytes(r.take(1)[0]);
        if (n < 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] component = d.randomBytes(n);
        return ((n == 8 ? "Z" : n == 16 ? "X" : "T") + Hex.toHexString(des(d.lmk, component))).toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * A4: number of components (one digit), 3-byte key type, scheme ('0' SM4, '1' 3DES-112, '2'
     * 3DES-168), the components under the LMK (hex, each may lead with its scheme letter). The XOR
     * of the components under the LMK after its scheme letter (hex), then 16 hex digits of KCV (the
     * key's SM4 or 3DES encryption of a zero block).
     */
    private static byte[] compose(StandInDevice d, StandInDevice.Request r) {
        int num = r.digits(1);
        r.take(3);
        byte scheme = r.take(1)[0];
        int n = schemeBytes(scheme);
        String all = new String(r.rest(), StandardCharsets.US_ASCII).replaceAll("[ZXUTY]", "");
        if (num < 1 || n < 16 || Character.isLetter(scheme) || all.length() != num * n * 2 || !all.matches("[0-9A-Fa-f]+")) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        byte[] key = new byte[n];
        for (int i = 0; i < num; i++) {
            byte[] part = crypt(Cipher.DECRYPT_MODE, d.lmk, Hex.decode(all.substring(i * n * 2, (i + 1) * n * 2)));
            for (int j = 0; j < n; j++) key[j] ^= part[j];
        }
        byte[] check;
        try {
            Cipher c = Cipher.getInstance(scheme == '0' ? "SM4/ECB/NoPadding" : "DESede/ECB/NoPadding", "BC");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, scheme == '0' ? "SM4" : "DESede"));
            check = c.doFinal(new byte[scheme == '0' ? 16 : 8]);
        } catch (java.security.GeneralSecurityException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        String kcv = Hex.toHexString(check, 0, 8);
        return ((n == 16 ? "X" : "T") + Hex.toHexString(des(d.lmk, key)) + kcv).toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * 73: "0000" (no private key carried), the index of the SM2 pair, 4 digits of length and the key
     * under its public key (SM2, C1C3C2), the LMK digit; the key under the LMK after its scheme
     * letter (hex), then 16 hex digits of KCV (3DES of a zero block under the key).
     */
    private static byte[] toLmk(StandInDevice d, StandInDevice.Request r) {
        if (r.digits(4) != 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] rest = r.rest();
        String s = new String(rest, StandardCharsets.ISO_8859_1);
        for (int k = 1; k + 5 <= rest.length; k++) {
            if (!s.substring(0, k).matches("[0-9]{1,4}") || !s.substring(k, k + 4).matches("[0-9]{4}")) continue;
            int n = Integer.parseInt(s.substring(k, k + 4));
            if (k + 4 + n + 1 != rest.length) continue;
            byte[] key;
            try {
                SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
                e.init(false, ECUtil.generatePrivateKeyParameter(d.keyPair(Integer.parseInt(s.substring(0, k))).getPrivate()));
                key = e.processBlock(rest, k + 4, n);
            } catch (java.security.GeneralSecurityException | org.bouncycastle.crypto.InvalidCipherTextException | ClassCastException e) {
                throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            }
            if (key.length != 16 && key.length != 24) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            String kcv = Hex.toHexString(des(key, new byte[8]));
            return ((key.length == 16 ? "X" : "T") + Hex.toHexString(des(d.lmk, key)) + kcv).toUpperCase().getBytes(StandardCharsets.US_ASCII);
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /** LB: 'K', the index, the key under the LMK after its scheme letter (hex), 8-digit start and end dates. */
    private static byte[] storeKey(StandInDevice d, StandInDevice.Request r) {
        Matcher m = Pattern.compile("K([0-9]{1,4})([ZXUTY])([0-9A-Fa-f]+)[0-9]{16}")
                .matcher(new String(r.rest(), StandardCharsets.US_ASCII));
        if (!m.matches()) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] under = Hex.decode(m.group(3));
        if (under.length != (m.group(2).equals("Z") ? 8 : m.group(2).matches("[XU]") ? 16 : 24)) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        d.keys.put(Integer.parseInt(m.group(1)), crypt(Cipher.DECRYPT_MODE, d.lmk, under));
        return new byte[0];
    }

    /**
     * QQ and QX: key type digit ('0' signing, '1' encryption: the one pair held at an index is both)
     * then the index; the public key (X.509) of the pair there after 4 digits of length.
     */
    private static byte[] publicKey(StandInDevice d, StandInDevice.Request r) {
        if (r.digits(1) > 1) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        int i = restIndex(r);
        return lengthAnd(d.keyPair(i).getPublic().getEncoded());
    }

    /** QP: the index; the 32-byte SM2 private key of the pair there, under the LMK, after 4 digits of length. */
    private static byte[] privateKey(StandInDevice d, StandInDevice.Request r) {
        int i = restIndex(r);
        if (!(d.keyPair(i).getPrivate() instanceof ECPrivateKey)) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        byte[] key = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) d.keyPair(i).getPrivate()).getS());
        return lengthAnd(des(d.lmk, key));
    }

    /** The rest of the request as a key index; text that is no number names no key. */
    private static int restIndex(StandInDevice.Request r) {
        try {
            return Integer.parseInt(new String(r.rest(), StandardCharsets.US_ASCII).trim());
        } catch (NumberFormatException e) {
            throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        }
    }

    /** DES (8-byte key) or DESede (16 or 24) ECB encryption of whole blocks. */
    static byte[] des(byte[] key, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] data) {
        try {
            String alg = key.length == 8 ? "DES" : "DESede";
            Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding", "BC");
            c.init(mode, new SecretKeySpec(key, alg));
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }
}
