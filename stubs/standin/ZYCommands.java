package standin;

import static standin.StandInDevice.lengthAnd;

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
import org.bouncycastle.util.encoders.Hex;

/**
 * Customized key-dispersion commands of the stand-in device. A symmetric key's cipher goes by its
 * index: 1 SM4, 2 3DES, 3 AES, any other index by its length (24 bytes 3DES, else SM4); a key the
 * request carries goes by its length. A 2-digit algorithm code ending in 2 means CBC, with one
 * block of vector where the command carries one; other codes ECB.
 * Scatter fields: 1 digit of level, each factor (16 bytes), 2 digits of algorithm per factor, then
 * the vector of each CBC factor. Each level encrypts its factor under the key of the level before.
 * S0 encrypt (reply S1), S1 decrypt (reply S2), S2 MAC (reply S3). Request: storage type, then
 * for '0' 27 digits of key index, for '1' 4 digits of length and the key; 2 digits of algorithm, the scatter fields, 4 digits of data
 * length, the data (whole blocks; S2 then 2 digits of MAC length). The data is done in ECB under
 * the dispersed key. Reply: 4 digits of length and the result.
 * S3 MAC and next iv (reply S4): 27 digits of index, 2 digits of algorithm, the iv (one block) when
 * the algorithm is CBC (else a zero iv), the scatter fields, 4 digits of length, the data; reply
 * the last block of the CBC encryption (zeros padding) under the dispersed key, which is the MAC
 * and the iv of the next part. The reply holds 16 bytes, so a 3DES key is bad data.
 * S4 generate a key (reply S5): storage type ('0' stored at the index, '1' not stored), 2 digits of
 * algorithm, 4 digits of key length (bytes), 27 digits of index for '0'. Reply: 4 digits of
 * length and the key under the LMK, 4 digits of length and its check value (a block of zeros
 * encrypted under it).
 * S5 sign (reply S6), S6 verify (reply S7, "02" when it does not verify), S7 encrypt (reply S8), S8
 * decrypt (reply S9) with the key pair at the index (SM2: SM3withSM2 and C1C2C3; RSA:
 * SHA256withRSA and PKCS#1 v1.5). Request: storage type ('0'), 2 digits of algorithm, 27 digits of
 * key index, 4 digits of length and the data (S6: the data, then 4 digits of length and the
 * signature). Reply: 4 digits of length and the result (S6: nothing).
 * S9 export keys (reply SA): 27 digits of the protecting key's index, 2 digits of algorithm, the
 * iv when CBC, the scatter fields, 2 digits of key count, per key 144 bytes (index 27 + NUL, level
 * as BCD byte + 3, three 16-byte factors, three algorithms as BCD byte + 3 (odd ECB, even CBC),
 * three 16-byte vectors, check type 4). Reply: the dispersed keys, each encrypted under the
 * dispersed protecting key, and 16 hex digits of the first key's check value (the first 8 bytes
 * of 16 zero bytes encrypted under it).
 * SA session key (reply B2): 27 digits of index, the scatter fields, then 4 digits of length and
 * each of master key label, work key label, client random, server random. master = P_hash(dispersed
 * key, master label + client random + server random) of 48 bytes; reply the 176 bytes
 * P_hash(master, work label + server random + client random).
 * SB (reply SC): TLS P_hash with HMAC-SHA256; request 4 digits of length and the secret, 4 digits of
 * length and the seed, 4 digits of output length; reply 4 digits of length and the output.
 * SC decrypt and encrypt (reply SD): 27 digits of index, 2 digits of algorithm, iv when CBC, the
 * scatter fields; the same for the new key; 4 digits of length and the data. The data decrypted
 * under the first dispersed key and encrypted under the second. Reply 4 digits of length, result.
 * SD (reply SE): storage type ('0'), 27 digits of index, 2 digits of algorithm, 4 digits of length
 * and a key encrypted under the key pair at the index; reply 4 digits of length and the key under
 * the LMK.
 * SE (reply SF): 4 digits of length and the protecting key (or its index as digits), 2 digits of
 * algorithm, iv when CBC, 4 digits of length and a key encrypted under the protecting key; reply 4
 * digits of length and the key under the LMK.
 * SF (reply SH): 27 digits of index, 2 digits of algorithm, iv when CBC, the scatter fields, 4
 * digits of length and a key under the LMK; reply 4 digits of length and the key under the
 * dispersed key.
 */
final class ZYCommands {
    static void register(StandInDevice d) {
        d.on("S0", "S1", r -> crypt(d, r, true));
        d.on("S1", "S2", r -> crypt(d, r, false));
        d.on("S2", "S3", r -> mac(d, r));
        d.on("S3", "S4", r -> macAndNextIv(d, r));
        d.on("S4", "S5", r -> genKey(d, r));
        d.on("S5", "S6", r -> lengthAnd((byte[]) signOrVerify(d, r, false)));
        d.on("S6", "S7", r -> {
            if (!signOrVerify(d, r, true).equals(Boolean.TRUE)) throw new StandInDevice.DeviceError(SignatureCommands.VERIFY_FAILED);
            return new byte[0];
        });
        d.on("S7", "S8", r -> lengthAnd(asym(d, r, true, false)));
        d.on("S8", "S9", r -> lengthAnd(asym(d, r, false, false)));
        d.on("S9", "SA", r -> export(d, r));
        d.on("SA", "B2", r -> sessionKey(d, r));
        d.on("SB", "SC", r -> lengthAnd(pHash(r.take(r.digits(4)), r.take(r.digits(4)), r.digits(4))));
        d.on("SC", "SD", r -> {
            Key from = cbcKey(d, r), to = cbcKey(d, r);
            return lengthAnd(to.crypt(true, from.crypt(false, r.take(r.digits(4)))));
        });
        d.on("SD", "SE", r -> lengthAnd(lmk(d, true, asym(d, r, false, true))));
        d.on("SE", "SF", r -> {
            byte[] k = r.take(r.digits(4));
            Key from = cbc(Key.of(d, k), r);
            return lengthAnd(lmk(d, true, from.crypt(false, r.take(r.digits(4)))));
        });
        d.on("SF", "SH", r -> lengthAnd(cbcKey(d, r).crypt(true, lmk(d, false, r.take(r.digits(4))))));
    }

    /** A symmetric key, its cipher and, in CBC, its iv. */
    static final class Key {
        final String alg;
        byte[] key, iv;

        Key(StandInDevice d, int index) {
            Object k = d.key(index);
            if (!(k instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            key = (byte[]) k;
            alg = index == 1 ? "SM4" : index == 2 ? "DESede" : index == 3 ? "AES" : key.length == 24 ? "DESede" : "SM4";
        }

        Key(byte[] key) {
            this.key = key;
            alg = key.length == 24 ? "DESede" : "SM4";
        }

        /** The key itself, or its index when it is at most 27 digits. */
        static Key of(StandInDevice d, byte[] k) {
            String s = new String(k, StandardCharsets.US_ASCII);
            return k.length <= 27 && s.matches("[0-9]+") ? new Key(d, Integer.parseInt(s)) : new Key(k);
        }

        int block() {
            return alg.equals("DESede") ? 8 : 16;
        }

        byte[] crypt(boolean encrypt, byte[] data) throws Exception {
            return ZYCommands.crypt(alg, key, encrypt, iv, data);
        }

        /** Reads the scatter fields and disperses this key by them. */
        Key scatter(StandInDevice.Request r) throws Exception {
            int level = r.digits(1);
            byte[][] factors = new byte[level][];
            int[] algs = new int[level];
            for (int i = 0; i < level; i++) factors[i] = r.take(16);
            for (int i = 0; i < level; i++) algs[i] = r.digits(2);
            for (int i = 0; i < level; i++) {
                key = ZYCommands.crypt(alg, key, true, algs[i] % 10 == 2 ? r.take(block()) : null, factors[i]);
            }
            return this;
        }
    }

    /** 2 digits of algorithm and, when it is CBC, the iv: set on k. */
    private static Key cbc(Key k, StandInDevice.Request r) {
        if (r.digits(2) % 10 == 2) k.iv = r.take(k.block());
        return k;
    }

    /** 27 digits of index, 2 digits of algorithm, the iv when CBC and the scatter fields. */
    private static Key cbcKey(StandInDevice d, StandInDevice.Request r) throws Exception {
        return cbc(new Key(d, r.digits(27)), r).scatter(r);
    }

    private static byte[] crypt(StandInDevice d, StandInDevice.Request r, boolean encrypt) throws Exception {
        Key k = dispersed(d, r);
        return lengthAnd(k.crypt(encrypt, r.take(r.digits(4))));
    }

    /** S2: the S0 fields and 2 digits of MAC length; the MAC is that many first bytes of the last CBC block (zero IV, zeros padding). */
    private static byte[] mac(StandInDevice d, StandInDevice.Request r) throws Exception {
        Key k = dispersed(d, r);
        k.iv = new byte[k.block()];
        byte[] cbc = lastBlock(k, r.take(r.digits(4)));
        int n = r.digits(2);
        if (n > cbc.length) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return Arrays.copyOf(cbc, n);
    }

    private static byte[] macAndNextIv(StandInDevice d, StandInDevice.Request r) throws Exception {
        Key k = new Key(d, r.digits(27));
        if (k.block() != 16) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        k.iv = r.digits(2) % 10 == 2 ? r.take(16) : new byte[16];
        return lastBlock(k.scatter(r), r.take(r.digits(4)));
    }

    /** The last block of data (zeros padding) CBC-encrypted under k. */
    private static byte[] lastBlock(Key k, byte[] data) throws Exception {
        int block = k.block();
        byte[] out = k.crypt(true, Arrays.copyOf(data, Math.max(1, (data.length + block - 1) / block) * block));
        return Arrays.copyOfRange(out, out.length - block, out.length);
    }

    /** The S0 fields up to the data: the dispersed key. */
    private static Key dispersed(StandInDevice d, StandInDevice.Request r) throws Exception {
        byte storage = r.take(1)[0];
        if (storage != '0' && storage != '1') throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        Key k = storage == '0' ? new Key(d, r.digits(27)) : new Key(r.take(r.digits(4)));
        r.digits(2);
        return k.scatter(r);
    }

    private static byte[] genKey(StandInDevice d, StandInDevice.Request r) throws Exception {
        byte stored = r.take(1)[0];
        r.digits(2);
        int n = r.digits(4);
        if (n != 16 && n != 24) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] key = d.randomBytes(n);
        Key k = new Key(key);
        if (stored == '0') {
            int index = r.digits(27);
            d.keys.put(index, key);
            k = new Key(d, index);
        }
        return org.bouncycastle.util.Arrays.concatenate(lengthAnd(lmk(d, true, key)), lengthAnd(k.crypt(true, new byte[k.block()])));
    }

    private static byte[] export(StandInDevice d, StandInDevice.Request r) throws Exception {
        Key protect = cbcKey(d, r);
        int n = r.digits(2);
        byte[] out = new byte[0], check = null;
        for (int i = 0; i < n; i++) {
            byte[] s = r.take(144);
            Key k = new Key(d, Integer.parseInt(new String(s, 0, 27, StandardCharsets.US_ASCII)));
            for (int level = 0; level < bcd(s[28]); level++) {
                byte[] iv = bcd(s[80 + 4 * level]) % 2 == 0 ? Arrays.copyOfRange(s, 92 + 16 * level, 92 + 16 * level + k.block()) : null;
                k.key = crypt(k.alg, k.key, true, iv, Arrays.copyOfRange(s, 32 + 16 * level, 48 + 16 * level));
            }
            if (check == null) check = Arrays.copyOf(k.crypt(true, new byte[16]), 8);
            out = org.bouncycastle.util.Arrays.concatenate(out, protect.crypt(true, k.key));
        }
        if (check == null) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return org.bouncycastle.util.Arrays.concatenate(out, Hex.toHexString(check).toUpperCase().getBytes(StandardCharsets.US_ASCII));
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0xF) * 10 + (b & 0xF);
    }

    private static byte[] sessionKey(StandInDevice d, StandInDevice.Request r) throws Exception {
        Key k = new Key(d, r.digits(27)).scatter(r);
        byte[] masterLabel = r.take(r.digits(4)), workLabel = r.take(r.digits(4));
        byte[] client = r.take(r.digits(4)), server = r.take(r.digits(4));
        byte[] master = pHash(k.key, org.bouncycastle.util.Arrays.concatenate(masterLabel, client, server), 48);
        return pHash(master, org.bouncycastle.util.Arrays.concatenate(workLabel, server, client), 176);
    }

    /** Signs (S5) or verifies (S6, returning Boolean.TRUE when the signature holds) after the common fields. */
    private static Object signOrVerify(StandInDevice d, StandInDevice.Request r, boolean verify) throws Exception {
        KeyPair kp = pair(d, r, false);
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

    private static byte[] asym(StandInDevice d, StandInDevice.Request r, boolean encrypt, boolean indexFirst) throws Exception {
        KeyPair kp = pair(d, r, indexFirst);
        boolean rsa = kp.getPrivate() instanceof java.security.interfaces.RSAPrivateKey;
        Cipher c = Cipher.getInstance(rsa ? "RSA/NONE/PKCS1Padding" : "SM2", "BC");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, encrypt ? kp.getPublic() : kp.getPrivate());
        return c.doFinal(r.take(r.digits(4)));
    }

    /** Storage type ('0'), 2 digits of algorithm and 27 digits of index (indexFirst: index, then algorithm): the key pair there. */
    private static KeyPair pair(StandInDevice d, StandInDevice.Request r, boolean indexFirst) {
        if (r.take(1)[0] != '0') throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        if (indexFirst) {
            KeyPair kp = d.keyPair(r.digits(27));
            r.digits(2);
            return kp;
        }
        r.digits(2);
        return d.keyPair(r.digits(27));
    }

    /** A key encrypted (or decrypted) under the LMK, 3DES ECB. */
    private static byte[] lmk(StandInDevice d, boolean encrypt, byte[] key) throws Exception {
        return crypt("DESede", d.lmk, encrypt, null, key);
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

    /** ECB, or CBC when iv is given, without padding. */
    static byte[] crypt(String alg, byte[] key, boolean encrypt, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"), "BC");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) c.init(mode, new SecretKeySpec(key, alg));
        else c.init(mode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        return c.doFinal(data);
    }
}
