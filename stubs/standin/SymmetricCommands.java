package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/**
 * Symmetric encryption (Q1, reply Q2) and decryption (Q2, reply Q3) of the stand-in device. Request
 * fields: alg ('1' DES, '2' 3DES, '3' IDEA, '4' SM1, '5' AES, '6' SM4), round model ('1' ECB, '2'
 * CBC), padding ('0' none, '1' PKCS#7, '2' 0x80 then zeros), the key (an index, digits with an
 * optional 'K' before them, or the key itself), 4 digits of data length, the data, and in CBC 2
 * digits of IV length and the IV. Reply: 4 digits of length and the result. Also E0 (SM4 CBC over
 * a long message, part by part) and LF (a stored key under the LMK).
 */
public final class SymmetricCommands {
    private SymmetricCommands() {
    }

    public static void register(StandInDevice d) {
        d.on("Q1", "Q2", r -> crypt(d, r, true));
        d.on("Q2", "Q3", r -> crypt(d, r, false));
        d.on("E0", "E1", r -> longCbc(d, r));
        d.on("LF", "LG", r -> readKey(d, r));
    }

    /**
     * E0, one part of a long message: part ('0'-'3'), alg ('0'/'1' DES, '2'/'3' AES, '8'/'9' SM4,
     * even encrypts), round model ('1' ECB, '2' CBC), key type, the key (index or key, no length),
     * in and out type ('0' binary, '1' hex), in CBC the IV (one block), 3 hex digits of length,
     * the data (whole blocks, no padding). Reply: out type, 3 hex digits of length, the result,
     * and in CBC the IV of the next part (the last cipher block).
     */
    private static byte[] longCbc(StandInDevice d, StandInDevice.Request r) {
        r.take(1);
        int code = r.take(1)[0];
        String alg = code == '0' || code == '1' ? "DES" : code == '2' || code == '3' ? "AES" : code == '8' || code == '9' ? "SM4" : null;
        int round = r.take(1)[0];
        r.take(1);
        if (alg == null || round != '1' && round != '2') throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        boolean encrypt = code % 2 == 0;
        int block = alg.equals("DES") ? 8 : 16, ivLen = round == '2' ? block : 0;
        byte[] rest = r.rest();
        for (int k = 1; k + 2 + ivLen + 3 <= rest.length; k++) {
            int n = hexDigits(rest, k + 2 + ivLen, 3);
            int at = k + 2 + ivLen + 3;
            if ((rest[k] & 0xFE) != '0' || (rest[k + 1] & 0xFE) != '0' || n < 0 || at + n != rest.length) continue;
            byte[] key = key(d, Arrays.copyOf(rest, k));
            byte[] iv = round == '2' ? Arrays.copyOfRange(rest, k + 2, k + 2 + ivLen) : null;
            byte[] in = Arrays.copyOfRange(rest, at, rest.length);
            if (rest[k] == '1') in = Hex.decode(in);
            if (in.length == 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            byte[] out = run(alg, key, iv, 0, encrypt, in);
            byte[] cipher = encrypt ? out : in;
            byte[] next = iv == null ? new byte[0] : Arrays.copyOfRange(cipher, cipher.length - block, cipher.length);
            byte[] msg = rest[k + 1] == '1' ? Hex.toHexString(out).toUpperCase().getBytes(StandardCharsets.US_ASCII) : out;
            byte[] head = (String.valueOf((char) rest[k + 1]) + String.format("%03X", msg.length)).getBytes(StandardCharsets.US_ASCII);
            return org.bouncycastle.util.Arrays.concatenate(head, msg, next);
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /**
     * LF: 'K' and the index; the key there under the LMK (3DES ECB) after its scheme letter (Z 8,
     * X 16, Y 24 bytes), in hex, then 6 hex digits of check value (3DES of a zero block under the key).
     */
    private static byte[] readKey(StandInDevice d, StandInDevice.Request r) {
        if (r.take(1)[0] != 'K') throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] index = r.rest();
        if (!new String(index, StandardCharsets.ISO_8859_1).matches("[0-9]{1,4}")) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        byte[] key = key(d, index);
        String scheme = key.length == 8 ? "Z" : key.length == 16 ? "X" : "Y";
        String kcv = Hex.toHexString(KeyCommands.des(key, new byte[8]), 0, 3);
        return (scheme + Hex.toHexString(KeyCommands.des(d.lmk, key)) + kcv).toUpperCase().getBytes(StandardCharsets.US_ASCII);
    }

    /** n ASCII hex digits at b[at] as a number, or -1. */
    private static int hexDigits(byte[] b, int at, int n) {
        if (at < 0 || at + n > b.length) return -1;
        try {
            return Integer.parseInt(new String(b, at, n, StandardCharsets.US_ASCII), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] crypt(StandInDevice d, StandInDevice.Request r, boolean encrypt) {
        String alg = algorithm(r.take(1)[0]);
        int round = r.take(1)[0];
        int pad = r.take(1)[0] - '0';
        if (round != '1' && round != '2' || pad < 0 || pad > 2) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        boolean cbc = round == '2';
        // the key field has no length: it ends where the rest reads as length, data (and IV) exactly
        byte[] rest = r.rest();
        for (int k = 1; k < rest.length - 4; k++) {
            int n = digits(rest, k, 4);
            if (n < 0) continue;
            int at = k + 4 + n;
            byte[] iv = null;
            if (cbc) {
                int v = digits(rest, at, 2);
                if (v < 0 || at + 2 + v != rest.length) continue;
                iv = Arrays.copyOfRange(rest, at + 2, rest.length);
            } else if (at != rest.length) {
                continue;
            }
            byte[] key = key(d, Arrays.copyOf(rest, k));
            byte[] out = run(alg, key, iv, pad, encrypt, Arrays.copyOfRange(rest, k + 4, k + 4 + n));
            byte[] reply = Arrays.copyOf(String.format("%04d", out.length).getBytes(StandardCharsets.US_ASCII), 4 + out.length);
            System.arraycopy(out, 0, reply, 4, out.length);
            return reply;
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    private static String algorithm(byte code) {
        switch (code) {
            case '1': return "DES";
            case '2': return "DESede";
            case '5': return "AES";
            case '6': return "SM4";
            default: throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    /** n ASCII digits at b[at] as a number, or -1. */
    private static int digits(byte[] b, int at, int n) {
        if (at + n > b.length) return -1;
        int v = 0;
        for (int i = at; i < at + n; i++) {
            if (b[i] < '0' || b[i] > '9') return -1;
            v = v * 10 + b[i] - '0';
        }
        return v;
    }

    /** The key at the index the field names, or the field itself as the key. */
    private static byte[] key(StandInDevice d, byte[] field) {
        String s = new String(field, StandardCharsets.ISO_8859_1);
        if (s.matches("K?[0-9]{1,4}")) {
            Object k = d.key(Integer.parseInt(s.startsWith("K") ? s.substring(1) : s));
            if (!(k instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            return (byte[]) k;
        }
        return field;
    }

    private static byte[] run(String alg, byte[] key, byte[] iv, int pad, boolean encrypt, byte[] data) {
        try {
            Cipher c = Cipher.getInstance(alg + (iv == null ? "/ECB/" : "/CBC/") + "NoPadding", "BC");
            int block = c.getBlockSize();
            SecretKeySpec spec = new SecretKeySpec(key, alg);
            int m = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (iv == null) c.init(m, spec);
            else c.init(m, spec, new IvParameterSpec(iv));
            if (encrypt && pad != 0) {
                byte[] p = Arrays.copyOf(data, (data.length / block + 1) * block);
                if (pad == 1) Arrays.fill(p, data.length, p.length, (byte) (p.length - data.length));
                else p[data.length] = (byte) 0x80;
                data = p;
            }
            if (data.length % block != 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            byte[] out = c.doFinal(data);
            return encrypt || pad == 0 ? out : unpad(out, pad);
        } catch (StandInDevice.DeviceError e) {
            throw e;
        } catch (Exception e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    private static byte[] unpad(byte[] b, int pad) {
        int n = b.length;
        if (pad == 1) {
            int p = n == 0 ? 0 : b[n - 1] & 0xFF;
            if (p == 0 || p > n) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            return Arrays.copyOf(b, n - p);
        }
        while (n > 0 && b[n - 1] == 0) n--;
        if (n == 0 || (b[n - 1] & 0xFF) != 0x80) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return Arrays.copyOf(b, n - 1);
    }
}
