package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * PIN and pledge commands of the stand-in: CA (PIN from a TPK to a ZPK), CC (PIN from a ZPK to a
 * ZPK), 4D41 (pledge, a MAC of the data) and 4D43 (pledge check).
 *
 * PIN blocks are in format 01 (ANSI X9.8 / ISO 9564 format 0): "0", the PIN length, the PIN and F
 * to 16 hex digits, XOR "0000" and the 12 account digits. Under SM4 both halves are widened to 32
 * hex digits, the PIN half with F and the account half with 0.
 */
final class PinCommands {
    static void register(StandInDevice d) {
        d.on("CA", "CB", r -> translate(d, r, 0));
        d.on("CC", "CD", r -> translate(d, r, 1));
    }

    /**
     * MA and MC carry both the MAC (HashMacCommands) and the pledge, which starts with "P": this
     * gives pledge requests to the pledge and the others to mac.
     */
    static StandInDevice.Command withPledge(StandInDevice d, boolean check, StandInDevice.Command mac) {
        return r -> {
            byte[] all = r.rest();
            StandInDevice.Request again = new StandInDevice.Request(all);
            return all.length > 0 && all[0] == 'P' ? pledge(d, again, check) : mac.run(again);
        };
    }

    /**
     * CA, CC: source key "Knnn", destination key "Knnn", algorithm digit (1 3DES, 2 SM4), the source
     * and destination algorithm bytes ('1' 3DES, '2' SM4) when sent, for CC (businessKey 1) the
     * one-byte business key, "12", the PIN block in hex, source and destination formats, the 12
     * account digits. Answers the PIN length, the PIN block under the destination key in hex, the
     * destination format.
     */
    private static byte[] translate(StandInDevice d, StandInDevice.Request r, int businessKey) {
        byte[] src = key(d, r.take(4));
        byte[] dst = key(d, r.take(4));
        byte[] rest = r.rest();
        int n = rest.length - 16;
        if (n < 19) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] m = Arrays.copyOf(rest, n);
        String srcFormat = ascii(rest, n, 2), dstFormat = ascii(rest, n + 2, 2), account = ascii(rest, n + 4, 12);
        int blockLen = n >= 35 ? 32 : 16, head = n - blockLen - 2 - businessKey;
        if (head < 1 || head > 3 || !ascii(m, head + businessKey, 2).equals("12") || !srcFormat.equals("01")
                || !dstFormat.equals("01") || !account.matches("[0-9]{12}")) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        byte srcAlg = head >= 3 ? m[1] : m[0], dstAlg = head >= 3 ? m[2] : m[0];
        byte[] block = Hex.decode(ascii(m, head + businessKey + 2, blockLen));
        String pin = pin(clear(cipher(srcAlg), src, false, block), account);
        BlockCipher out = cipher(dstAlg);
        byte[] enc = clear(out, dst, true, pinBlock(pin, account, out.getBlockSize()));
        return (String.format("%02d", pin.length()) + Hex.toHexString(enc).toUpperCase() + dstFormat)
                .getBytes(StandardCharsets.US_ASCII);
    }

    /** The PIN of a clear format-01 block, or bad data when the block is not one. */
    private static String pin(byte[] clear, String account) {
        byte[] pan = pinBlock("", account, clear.length);
        String s = Hex.toHexString(xor(clear, pan)).toUpperCase();
        int len = Character.digit(s.charAt(1), 16);
        if (s.charAt(0) != '0' || len < 4 || len > 12) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        String pin = s.substring(2, 2 + len);
        if (!pin.matches("[0-9]+") || !s.substring(2 + len).matches("F*")) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        return pin;
    }

    /** The clear format-01 block of this PIN and account, of this size; an empty PIN gives the account half. */
    private static byte[] pinBlock(String pin, String account, int size) {
        StringBuilder p = new StringBuilder(pin.isEmpty() ? "" : String.format("0%X", pin.length()) + pin);
        while (p.length() < 2 * size) p.append(pin.isEmpty() ? '0' : 'F');
        StringBuilder a = new StringBuilder("0000" + account);
        while (a.length() < 2 * size) a.append('0');
        return pin.isEmpty() ? Hex.decode(a.toString()) : xor(Hex.decode(p.toString()), Hex.decode(a.toString()));
    }

    /**
     * MA, MC (4D41, 4D43): "P", algorithm ('1' 3DES, '2' SM4), key type ('0' ZAK1, '1' ZAK2), padding
     * ('0' none, '1' 0x80 then zeros), pledge length ('1' 4, '2' 8, '3' 16 hex digits), key "Knnn",
     * for MC the pledge, then the data. The pledge is the leading hex digits of the CBC-MAC (zero IV).
     */
    private static byte[] pledge(StandInDevice d, StandInDevice.Request r, boolean check) {
        byte[] f = r.take(5);
        if (f[0] != 'P' || (f[2] != '0' && f[2] != '1') || (f[3] != '0' && f[3] != '1')) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        int digits = f[4] == '1' ? 4 : f[4] == '2' ? 8 : f[4] == '3' ? 16 : -1;
        if (digits < 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        BlockCipher e = cipher(f[1]);
        byte[] key = key(d, r.take(4));
        byte[] given = check ? r.take(digits) : null;
        byte[] data = r.rest();
        if (f[3] == '0' && (data.length == 0 || data.length % e.getBlockSize() != 0)) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        CBCBlockCipherMac mac = f[3] == '1' ? new CBCBlockCipherMac(e, e.getBlockSize() * 8, new ISO7816d4Padding())
                : new CBCBlockCipherMac(e, e.getBlockSize() * 8);
        try {
            mac.init(new KeyParameter(key));
        } catch (IllegalArgumentException x) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        byte[] p = Hex.toHexString(out).toUpperCase().substring(0, digits).getBytes(StandardCharsets.US_ASCII);
        if (!check) return p;
        if (!Arrays.equals(p, given)) throw new StandInDevice.DeviceError("01");
        return new byte[0];
    }

    /** '1' 3DES, '2' SM4. */
    private static BlockCipher cipher(byte alg) {
        if (alg == '1') return new DESedeEngine();
        if (alg == '2') return new SM4Engine();
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /** One block in ECB with this key, or bad data when key and algorithm do not fit. */
    private static byte[] clear(BlockCipher e, byte[] key, boolean encrypt, byte[] block) {
        if (block.length != e.getBlockSize()) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        try {
            e.init(encrypt, new KeyParameter(key));
        } catch (IllegalArgumentException x) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        byte[] out = new byte[block.length];
        e.processBlock(block, 0, out, 0);
        return out;
    }

    /** The symmetric key at the index a "Knnn" field names. */
    private static byte[] key(StandInDevice d, byte[] field) {
        String s = new String(field, StandardCharsets.ISO_8859_1);
        if (!s.matches("K[0-9]{3}")) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        Object k = d.key(Integer.parseInt(s.substring(1)));
        if (!(k instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        return (byte[]) k;
    }

    private static String ascii(byte[] b, int at, int n) {
        return new String(b, at, n, StandardCharsets.US_ASCII);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < r.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }
}
