package standin;

import static standin.StandInDevice.concat;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3 and MAC commands of the stand-in: 76 (SM3, one block or stepwise, with the SM2 Z value when a
 * public key is given), 82 (HMAC), MA (MAC), MC (MAC check), MU (MAC of a block with an IV) and MS
 * (PBOC MAC).
 */
final class HashMacCommands {
    /** The state handed out between SM3 steps: this mark, then the number of the running digest the device keeps. */
    private static final String STATE = "SM3S";
    /** The number of the last running digest begun. */
    private static final AtomicInteger LAST_DIGEST = new AtomicInteger();

    static void register(StandInDevice d) {
        Map<String, SM3Digest> running = new ConcurrentHashMap<String, SM3Digest>();
        d.on("76", "77", r -> sm3(running, r));
        d.on("82", "83", r -> hmac(d, r));
        d.on("MA", "MB", PinCommands.withPledge(d, false, r -> mac(d, r)));
        d.on("MC", "MD", PinCommands.withPledge(d, true, r -> macCheck(d, r)));
        d.on("MU", "MV", r -> chainMac(d, r, false));
        d.on("MS", "MT", r -> chainMac(d, r, true));
    }

    /** 76: packSn, msg (4-digit length), then userId (2) and publicKey (4) or the state (4). */
    private static byte[] sm3(Map<String, SM3Digest> running, StandInDevice.Request r) {
        int sn = r.digits(1);
        byte[] msg = r.take(r.digits(4));
        String state;
        SM3Digest g;
        if (sn == 0 || sn == 1) {
            state = STATE + LAST_DIGEST.incrementAndGet();
            g = new SM3Digest();
            byte[] z = preamble(r.rest());
            g.update(z, 0, z.length);
        } else if (sn == 2 || sn == 3) {
            state = new String(r.take(r.digits(4)), StandardCharsets.US_ASCII);
            g = sn == 2 ? running.get(state) : running.remove(state);
            if (g == null) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        } else {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
        g.update(msg, 0, msg.length);
        byte[] hash = new byte[32];
        new SM3Digest(g).doFinal(hash, 0);
        if (sn == 0 || sn == 3) return hash;
        running.put(state, g);
        return concat(concat(hash, String.format("%04d", state.length()).getBytes(StandardCharsets.US_ASCII)),
                state.getBytes(StandardCharsets.US_ASCII));
    }

    /** Z when the first block carries a public key (and perhaps a user id), else nothing. */
    private static byte[] preamble(byte[] t) {
        if (t.length == 0) return new byte[0];
        byte[] id = SignatureCommands.DEFAULT_ID;
        byte[] pk = null;
        // userId (2-digit length) then publicKey (4-digit length), or publicKey alone
        int u = num(t, 0, 2);
        if (u >= 0 && 2 + u + 4 <= t.length && num(t, 2 + u, 4) == t.length - 6 - u) {
            id = Arrays.copyOfRange(t, 2, 2 + u);
            pk = Arrays.copyOfRange(t, 6 + u, t.length);
        } else if (num(t, 0, 4) == t.length - 4) {
            pk = Arrays.copyOfRange(t, 4, t.length);
        }
        if (pk == null || pk.length == 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return z(id, publicKey(pk));
    }

    /** A public key: the point as x||y or 04||x||y. */
    private static ECPoint publicKey(byte[] pk) {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        if (pk.length == 64) pk = concat(new byte[] {4}, pk);
        return p.getCurve().decodePoint(pk);
    }

    /** The SM2 Z value: SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    static byte[] z(byte[] id, ECPoint q) {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        ECPoint g = p.getG().normalize();
        q = q.normalize();
        int bits = id.length * 8;
        byte[] b = concat(new byte[] {(byte) (bits >> 8), (byte) bits}, id);
        for (BigInteger v : new BigInteger[] {p.getCurve().getA().toBigInteger(), p.getCurve().getB().toBigInteger(),
                g.getAffineXCoord().toBigInteger(), g.getAffineYCoord().toBigInteger(),
                q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()}) {
            b = concat(b, fixed32(v));
        }
        return sm3(b);
    }

    /** 82: key (4 hex digits length), hash type, context (4 digits), data (4 digits). */
    private static byte[] hmac(StandInDevice d, StandInDevice.Request r) {
        byte[] key = symmetricKey(d, r.take(Integer.parseInt(new String(r.take(4), StandardCharsets.US_ASCII), 16)));
        if (r.digits(1) != 5) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA); // SM3 only
        r.take(r.digits(4));
        byte[] data = r.take(r.digits(4));
        HMac h = new HMac(new SM3Digest());
        h.init(new KeyParameter(key));
        h.update(data, 0, data.length);
        byte[] out = new byte[h.getMacSize()];
        h.doFinal(out, 0);
        return concat(String.format("0000%04d", out.length).getBytes(StandardCharsets.US_ASCII), out);
    }

    /** MA: alg, key type, padding, MAC length, key "Knnn", data to the end. */
    private static byte[] mac(StandInDevice d, StandInDevice.Request r) {
        byte alg = r.take(1)[0];
        r.take(1); // key type
        byte pad = r.take(1)[0];
        return mac(d, alg, pad, r.take(1)[0], r.take(4), r.rest());
    }

    /** MC: as MA, then the MAC as hex digits before the data. */
    private static byte[] macCheck(StandInDevice d, StandInDevice.Request r) {
        byte alg = r.take(1)[0];
        r.take(1); // key type
        byte pad = r.take(1)[0];
        byte len = r.take(1)[0];
        byte[] key = r.take(4);
        byte[] mac = Hex.decode(r.take(2 * macLen(len)));
        if (!Arrays.equals(mac, mac(d, alg, pad, len, key, r.rest()))) throw new StandInDevice.DeviceError("01");
        return new byte[0];
    }

    /** CBC-MAC (zero IV) of data: pad '0' zeros, '1' 0x80 then zeros; the first macLen bytes of the last block. */
    private static byte[] mac(StandInDevice d, byte alg, byte pad, byte len, byte[] keyField, byte[] data) {
        if (keyField[0] != 'K' || num(keyField, 1, 3) < 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        Object k = d.key(num(keyField, 1, 3));
        if (!(k instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        BlockCipher e = alg == '0' ? new DESEngine() : alg == '1' ? new DESedeEngine() : alg == '2' ? new SM4Engine()
                : alg == '3' ? new AESEngine() : null;
        if (e == null) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        byte[] key = (byte[]) k;
        if (alg == '0') key = Arrays.copyOf(key, 8);
        CBCBlockCipherMac m = pad == '1' ? new CBCBlockCipherMac(e, e.getBlockSize() * 8, new ISO7816d4Padding())
                : new CBCBlockCipherMac(e, e.getBlockSize() * 8);
        m.init(new KeyParameter(key));
        m.update(data, 0, data.length);
        byte[] out = new byte[m.getMacSize()];
        m.doFinal(out, 0);
        return Arrays.copyOf(out, Math.min(out.length, macLen(len)));
    }

    /**
     * MU and MS: block (0 only, 1 first, 2 middle, 3 last), key type, mode, data type, key ("Knnn" or
     * an index), the IV if any, data length (4 hex digits), data. The MAC is CBC with the IV (zeros if
     * none) over the data zero-padded to the block; as hex, the whole last block. MU modes: 0 DES, 1
     * 3DES, 2 SM4; MS modes: 0 DES (X9.9), 1 X9.19, 2 SM4, 3 3DES.
     */
    private static byte[] chainMac(StandInDevice d, StandInDevice.Request r, boolean pboc) {
        int block = r.digits(1);
        r.take(1); // key type
        int mode = r.digits(1);
        r.take(1); // data type
        byte[] t = r.rest();
        int bs = mode == 2 ? 16 : 8;
        int p = t.length > 0 && t[0] == 'K' ? 1 : 0;
        for (int n = p == 1 ? 3 : 1; n <= (p == 1 ? 3 : 4) && num(t, p, n) >= 0; n++) {
            for (int iv : new int[] {bs, 0}) {
                int at = p + n + iv;
                if (at + 4 > t.length || hex(t, at) != t.length - at - 4) continue;
                Object key = d.key(num(t, p, n));
                if (!(key instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
                byte[] v = iv == 0 ? new byte[bs] : Arrays.copyOfRange(t, p + n, at);
                byte[] data = Arrays.copyOfRange(t, at + 4, t.length);
                if (block < 0 || block > 3 || (block == 1 || block == 2) && data.length % bs != 0) {
                    throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
                }
                byte[] out = cbcMac((byte[]) key, pboc ? mode : mode == 2 ? 2 : mode == 1 ? 3 : 0, v, data);
                return Hex.toHexString(out).toUpperCase().getBytes(StandardCharsets.US_ASCII);
            }
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /** Zero-padded CBC-MAC, the whole last block: 0 DES, 1 X9.19 (DES, then 3DES last), 2 SM4, 3 3DES. */
    private static byte[] cbcMac(byte[] key, int mode, byte[] iv, byte[] data) {
        if (mode < 0 || mode > 3 || mode == 2 && key.length != 16 || mode != 2 && key.length < 16) {
            throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
        }
        Mac m = mode == 0 ? new CBCBlockCipherMac(new DESEngine(), 64) : mode == 1 ? new ISO9797Alg3Mac(new DESEngine(), 64)
                : mode == 2 ? new CBCBlockCipherMac(new SM4Engine(), 128) : new CBCBlockCipherMac(new DESedeEngine(), 64);
        m.init(new ParametersWithIV(new KeyParameter(mode == 0 ? Arrays.copyOf(key, 8) : mode == 1 ? Arrays.copyOf(key, 16)
                : key), iv));
        m.update(data, 0, data.length);
        byte[] out = new byte[m.getMacSize()];
        m.doFinal(out, 0);
        return out;
    }

    /** 4 hex digits at this offset as a number, or -1. */
    private static int hex(byte[] b, int at) {
        try {
            return Integer.parseInt(new String(b, at, 4, StandardCharsets.US_ASCII), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int macLen(byte len) {
        return len == '1' ? 4 : len == '3' ? 16 : 8;
    }

    /** An HMAC key: a key index (digits) holding a symmetric key, or the key itself in hex. */
    private static byte[] symmetricKey(StandInDevice d, byte[] k) {
        if (k.length <= 4 && num(k, 0, k.length) >= 0) {
            Object v = d.key(num(k, 0, k.length));
            if (!(v instanceof byte[])) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            return (byte[]) v;
        }
        return Hex.decode(k);
    }

    /** n ASCII digits at this offset as a number, or -1. */
    private static int num(byte[] b, int at, int n) {
        if (n == 0 || at + n > b.length) return -1;
        int v = 0;
        for (int i = at; i < at + n; i++) {
            if (b[i] < '0' || b[i] > '9') return -1;
            v = v * 10 + b[i] - '0';
        }
        return v;
    }

    static byte[] sm3(byte[] b) {
        SM3Digest g = new SM3Digest();
        g.update(b, 0, b.length);
        byte[] out = new byte[32];
        g.doFinal(out, 0);
        return out;
    }

    private static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, r, 32 - n, n);
        return r;
    }
}
