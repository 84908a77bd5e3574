package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Customized key-dispersion commands of the stand-in device: S0 encrypt (reply S1), S1 decrypt
 * (reply S2), S2 MAC (reply S3). Request: storage type ('0' internal), 27 digits of key index, 2 digits of algorithm,
 * 1 digit of scatter level, each factor (one block), 2 digits of algorithm per factor, 4 digits of
 * data length, the data (whole blocks). Each level encrypts its factor (ECB) under the key of the
 * level before; the data is then done in ECB under the last key. Cipher by key index: 1 SM4, 2
 * 3DES, 3 AES. Reply: 4 digits of length and the result.
 * S5 sign (reply S6), S6 verify (reply S7), S7 encrypt (reply S8), S8 decrypt (reply S9) with the key
 * pair at the index (SM2: SM3withSM2 and C1C2C3; RSA: SHA256withRSA and PKCS#1 v1.5). Request:
 * storage type ('0'), 2 digits of algorithm, 27 digits of key index, 4 digits of length and the
 * data (S6: the data, then 4 digits of length and the signature). Reply: 4 digits of length and the
 * result (S6: nothing).
 * SB (reply SC): TLS P_hash with HMAC-SHA256; request 4 digits of length and the secret, 4 digits of
 * length and the seed, 4 digits of output length; reply 4 digits of length and the output.
 */
final class ZYCommands {
    static void register(StandInDevice d) {
        d.on("S0", "S1", r -> crypt(d, r, true));
        d.on("S1", "S2", r -> crypt(d, r, false));
        d.on("S2", "S3", r -> mac(d, r));
        d.on("S5", "S6", r -> lengthAnd((byte[]) signOrVerify(d, r, false)));
        d.on("S6", "S7", r -> {
            if (!signOrVerify(d, r, true).equals(Boolean.TRUE)) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            return new byte[0];
        });
        d.on("S7", "S8", r -> lengthAnd(asym(d, r, true)));
        d.on("S8", "S9", r -> lengthAnd(asym(d, r, false)));
        d.on("SB", "SC", r -> lengthAnd(pHash(r.take(r.digits(4)), r.take(r.digits(4)), r.digits(4))));
    }

    private static byte[] crypt(StandInDevice d, StandInDevice.Request r, boolean encrypt) throws Exception {
        return lengthAnd(dispersed(d, r, encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE));
    }

    /** S2: the S0 fields and 2 digits of MAC length; the MAC is that many first bytes of the last CBC block (zero IV, zeros padding). */
    private static byte[] mac(StandInDevice d, StandInDevice.Request r) throws Exception {
        byte[] cbc = dispersed(d, r, -1);
        int n = r.digits(2);
        if (n > cbc.length) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return Arrays.copyOf(cbc, n);
    }

    /** The S0 fields: the data encrypted (ENCRYPT_MODE), decrypted (ECB) or, for -1, the last block of it CBC-encrypted (zero IV, zeros padding) under the dispersed key. */
    private static byte[] dispersed(StandInDevice d, StandInDevice.Request r, int mode) throws Exception {
        if (r.take(1)[0] != '0') throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        int index = r.digits(27);
        Object k = d.key(index);
        if (!(k instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        String alg = index == 1 ? "SM4" : index == 2 ? "DESede" : "AES";
        int block = index == 2 ? 8 : 16;
        byte[] key = (byte[]) k;
        r.digits(2);
        int level = r.digits(1);
        byte[][] factors = new byte[level][];
        for (int i = 0; i < level; i++) factors[i] = r.take(16);
        for (int i = 0; i < level; i++) r.digits(2);
        for (int i = 0; i < level; i++) key = ecb(alg, key, true, factors[i]);
        byte[] data = r.take(r.digits(4));
        if (mode != -1) return ecb(alg, key, mode == Cipher.ENCRYPT_MODE, data);
        Cipher c = Cipher.getInstance(alg + "/CBC/NoPadding", "BC");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(new byte[block]));
        byte[] out = c.doFinal(Arrays.copyOf(data, Math.max(1, (data.length + block - 1) / block) * block));
        return Arrays.copyOfRange(out, out.length - block, out.length);
    }

    /** Signs (S5) or verifies (S6, returning Boolean.TRUE when the signature holds) after the common fields. */
    private static Object signOrVerify(StandInDevice d, StandInDevice.Request r, boolean verify) throws Exception {
        KeyPair kp = pair(d, r);
        boolean rsa = kp.getPrivate() instanceof java.security.interfaces.RSAPrivateKey;
        Signature s = Signature.getInstance(rsa ? "SHA256withRSA" : "SM3withSM2", "BC");
        byte[] data = r.take(r.digits(4));
        if (!verify) {
            s.initSign(kp.getPrivate());
            s.update(data);
            return s.sign();
        }
        s.initVerify(kp.getPublic());
        s.update(data);
        return s.verify(r.take(r.digits(4)));
    }

    private static byte[] asym(StandInDevice d, StandInDevice.Request r, boolean encrypt) throws Exception {
        KeyPair kp = pair(d, r);
        boolean rsa = kp.getPrivate() instanceof java.security.interfaces.RSAPrivateKey;
        Cipher c = Cipher.getInstance(rsa ? "RSA/NONE/PKCS1Padding" : "SM2", "BC");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, encrypt ? kp.getPublic() : kp.getPrivate());
        return c.doFinal(r.take(r.digits(4)));
    }

    /** Storage type ('0'), 2 digits of algorithm and 27 digits of index: the key pair there. */
    private static KeyPair pair(StandInDevice d, StandInDevice.Request r) {
        if (r.take(1)[0] != '0') throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        r.digits(2);
        return d.keyPair(r.digits(27));
    }

    private static byte[] pHash(byte[] secret, byte[] seed, int n) {
        HMac h = new HMac(new SHA256Digest());
        h.init(new KeyParameter(secret));
        byte[] a = seed, out = new byte[0];
        while (out.length < n) {
            a = hmac(h, a);
            out = org.bouncycastle.util.Arrays.concatenate(out, hmac(h, org.bouncycastle.util.Arrays.concatenate(a, seed)));
        }
        return Arrays.copyOf(out, n);
    }

    private static byte[] hmac(HMac h, byte[] in) {
        byte[] out = new byte[h.getMacSize()];
        h.update(in, 0, in.length);
        h.doFinal(out, 0);
        return out;
    }

    private static byte[] lengthAnd(byte[] b) {
        return org.bouncycastle.util.Arrays.concatenate(String.format("%04d", b.length).getBytes(StandardCharsets.US_ASCII), b);
    }

    static byte[] ecb(String alg, byte[] key, boolean encrypt, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding", "BC");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }
}
