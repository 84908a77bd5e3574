/*
 * Registers handlers that share one State per registration. 90 records the equipment type (its 16
 * digits also index an SM2 key pair looked up at once), the number and three certificates, and
 * clears the changed flag. 91 replaces the signing and encryption certificates once after each 90.
 * 97 signs with that pair. 98 stores a token that 99 uses as the HMAC-SM3 key over a random.
 */
package standin;

import static standin.StandInDevice.lengthAnd;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Stand-in device commands (see StandInDevice): the device certificates (90 set, 91 change once),
 * device number and version (HV), the device signature (97, SM3withSM2 with the SM2 key pair the
 * certificates were set for), the token (98) and the AuthHead (99: equipType, equipNo and the
 * HMAC-SM3 of the random under the token).
 */
final class ManufactureCommands {
    /** What the manufacture commands store on the device. */
    private static final class State {
        byte[] equipType = zeros();
        byte[] equipNo = zeros();
        Integer keyIndex;
        byte[] signCert, encCert, rootCert, token;
        boolean changed;
    }

    static void register(StandInDevice d) {
        State s = new State();
        // 90: equipType (the index of the device's SM2 key pair, 16 digits), equipNo, the certificates
        d.on("90", "91", r -> {
            byte[] type = r.take(16);
            int index = new StandInDevice.Request(type).digits(16);
            d.keyPair(index);
            byte[] no = r.take(16);
            byte[] sign = r.take(r.digits(4));
            byte[] enc = r.take(r.digits(4));
            byte[] root = r.take(r.digits(4));
            r.rest();
            synchronized (s) {
                s.equipType = type;
                s.equipNo = no;
                s.keyIndex = index;
                s.signCert = sign;
                s.encCert = enc;
                s.rootCert = root;
                s.changed = false;
            }
            return new byte[0];
        });
        d.on("91", "92", r -> {
            byte[] sign = r.take(r.digits(4));
            byte[] enc = r.take(r.digits(4));
            r.rest();
            synchronized (s) {
                if (s.signCert == null || s.changed) throw new StandInDevice.DeviceError("08");
                s.signCert = sign;
                s.encCert = enc;
                s.changed = true;
            }
            return new byte[0];
        });
        d.on("HV", "HW", r -> {
            byte[] num = r.rest();
            if (num.length > 0) new StandInDevice.Request(num).digits(num.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(pad("WELBERA STAND-IN", 40), 0, 40);
            out.write(pad("SYD-STANDIN", 16), 0, 16);
            out.write(s.equipNo, 0, 16);
            out.write(pad("1.00", 10), 0, 10);
            return out.toByteArray();
        });
        d.on("97", "98", r -> {
            if (s.keyIndex == null) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            try {
                Signature sig = Signature.getInstance("SM3withSM2", "BC");
                sig.initSign(d.keyPair(s.keyIndex).getPrivate());
                sig.update(r.rest());
                return lengthAnd(sig.sign());
            } catch (java.security.GeneralSecurityException e) {
                throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            }
        });
        d.on("98", "99", r -> {
            byte[] token = r.take(r.digits(4));
            if (token.length == 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            s.token = token;
            return new byte[0];
        });
        d.on("99", "9A", r -> {
            byte[] random = r.take(r.digits(4));
            if (s.token == null) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            HMac mac = new HMac(new SM3Digest());
            mac.init(new KeyParameter(s.token));
            mac.update(random, 0, random.length);
            byte[] code = new byte[mac.getMacSize()];
            mac.doFinal(code, 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(s.equipType, 0, 16);
            out.write(s.equipNo, 0, 16);
            byte[] c = lengthAnd(code);
            out.write(c, 0, c.length);
            return out.toByteArray();
        });
    }

    private static byte[] zeros() {
        byte[] b = new byte[16];
        Arrays.fill(b, (byte) '0');
        return b;
    }

    private static byte[] pad(String text, int n) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), n);
    }
}
