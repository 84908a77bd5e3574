package standin;

import static standin.StandInDevice.concat;
import static standin.StandInDevice.lengthAnd;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Certificate commands: 8009 (import as type '1' signing or '2' encryption), 8008 (list a type),
 * 8016 (read a certificate's fields), 8017 (an imported certificate by serial number and type),
 * 6E (a certificate's serial number), 7E (the public key a certificate's subject CN holds, or that of
 * the device's certificate with this DN).
 * Certificates come as DER, PEM or Base64 text; imported ones are kept by type, then by serial
 * number in uppercase hexadecimal.
 */
final class CertCommands {
    static void register(StandInDevice d) {
        Map<String, Map<String, byte[]>> store = new ConcurrentHashMap<String, Map<String, byte[]>>();
        d.on("\u0080\u0009", "\u0080\n", r -> importCert(store, r));
        d.on("\u0080\u0008", "\u0080\u0009", r -> allCerts(store, r));
        d.on("\u0080\u0016", "\u0080\u0017", r -> certInfo(r));
        d.on("\u0080\u0017", "\u0080\u0018", r -> certBySn(d, store, r));
        d.on("6E", "6F", r -> {
            r.take(1);
            byte[] sn = serial(cert(r.take(r.digits(4)))).getBytes(StandardCharsets.US_ASCII);
            return lengthAnd(sn);
        });
        d.on("7E", "7F", r -> {
            r.take(1);
            byte[] dn = r.take(r.digits(4));
            int index = NetSignCommands.index(d, new String(dn, Charset.forName("GBK")).trim());
            byte[] pk = index < 0 ? dnPublicKey(cert(dn))
                    : Certificate.getInstance(NetSignCommands.certificate(d, index)).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            return lengthAnd(pk);
        });
    }

    /** 8009: decimal length, certificate, 2-digit length, type. */
    private static byte[] importCert(Map<String, Map<String, byte[]>> store, StandInDevice.Request r) {
        byte[] b = r.rest();
        for (int p = 2; p <= 4 && p <= b.length; p++) {
            int len = number(b, 0, p, 10);
            int at = p + len;
            if (len < 0 || at + 2 > b.length) continue;
            int typeLen = number(b, at, 2, 10);
            if (typeLen < 0 || at + 2 + typeLen != b.length) continue;
            Certificate c = cert(slice(b, p, len));
            String type = typeLen == 0 ? "1" : new String(slice(b, at + 2, typeLen), StandardCharsets.US_ASCII);
            if (!type.equals("1") && !type.equals("2")) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
            store.computeIfAbsent(type, t -> new ConcurrentHashMap<String, byte[]>()).put(serial(c), der(c));
            return new byte[0];
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /** 8008: flag, type; flag, count, real count, attribute flag, longest length (4 digits each), subjects (GBK, one a line). */
    private static byte[] allCerts(Map<String, Map<String, byte[]>> store, StandInDevice.Request r) {
        r.take(1);
        String type = new String(r.rest(), StandardCharsets.US_ASCII);
        Map<String, byte[]> certs = store.getOrDefault(type, new ConcurrentHashMap<String, byte[]>());
        int max = 0;
        StringBuilder dn = new StringBuilder();
        for (byte[] c : certs.values()) {
            max = Math.max(max, c.length);
            if (dn.length() > 0) dn.append('\n');
            dn.append(Certificate.getInstance(c).getSubject());
        }
        String head = String.format("%04d%04d%04d%04d%04d", 0, certs.size(), certs.size(), 0, max);
        return concat(head.getBytes(StandardCharsets.US_ASCII), dn.toString().getBytes(Charset.forName("GBK")));
    }

    /** 8016: hexadecimal length, certificate; 2-byte length, then serial, subject, issuer, not before, not after and the public key (DER, in hexadecimal), each after a 2-byte length. */
    private static byte[] certInfo(StandInDevice.Request r) {
        byte[] b = r.rest();
        for (int p = 2; p <= 4 && p <= b.length; p++) {
            if (number(b, 0, p, 16) != b.length - p) continue;
            Certificate c = cert(slice(b, p, b.length - p));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String s : new String[] {serial(c), c.getSubject().toString(), c.getIssuer().toString(),
                    time(c.getStartDate().getDate()), time(c.getEndDate().getDate())}) {
                lv(out, s.getBytes(Charset.forName("GBK")));
            }
            lv(out, Hex.toHexString(der(c.getSubjectPublicKeyInfo())).toUpperCase().getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            lv(reply, out.toByteArray());
            return reply.toByteArray();
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /**
     * 8017: decimal length, serial number (hexadecimal), type; 2-byte length and the certificate
     * (DER): an imported one, else the device's own of an SM2 key (see NetSignCommands.certificate).
     */
    private static byte[] certBySn(StandInDevice d, Map<String, Map<String, byte[]>> store, StandInDevice.Request r)
            throws Exception {
        byte[] b = r.rest();
        if (b.length < 3) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        String type = new String(b, b.length - 1, 1, StandardCharsets.US_ASCII);
        for (int p = 2; p <= 3 && p < b.length; p++) {
            if (number(b, 0, p, 10) != b.length - 1 - p) continue;
            String sn = new String(b, p, b.length - 1 - p, StandardCharsets.US_ASCII).toUpperCase();
            byte[] c = store.getOrDefault(type, new ConcurrentHashMap<String, byte[]>()).get(sn);
            int index = NetSignCommands.index(d, sn);
            if (c == null && index >= 0) c = NetSignCommands.certificate(d, index);
            if (c == null) throw new StandInDevice.DeviceError(StandInDevice.KEY_NOT_FOUND);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            lv(out, c);
            return out.toByteArray();
        }
        throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
    }

    /** The public key the subject's CN holds as Base64 text. */
    private static byte[] dnPublicKey(Certificate c) {
        RDN[] cn = c.getSubject().getRDNs(BCStyle.CN);
        if (cn.length == 0) throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        return Base64.decode(((ASN1String) cn[0].getFirst().getValue()).getString());
    }

    /** A certificate as DER, PEM or Base64 text, or the device's "bad data". */
    static Certificate cert(byte[] b) {
        try {
            if (b.length > 0 && b[0] != 0x30) {
                String t = new String(b, StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", "");
                b = Base64.decode(t.replaceAll("\\s", ""));
            }
            return Certificate.getInstance(b);
        } catch (RuntimeException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    static String serial(Certificate c) {
        return c.getSerialNumber().getValue().toString(16).toUpperCase();
    }

    static String time(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static byte[] der(org.bouncycastle.asn1.ASN1Object o) {
        try {
            return o.getEncoded("DER");
        } catch (java.io.IOException e) {
            throw new StandInDevice.DeviceError(StandInDevice.BAD_DATA);
        }
    }

    /** n characters at from as a number in this radix, or -1. */
    private static int number(byte[] b, int from, int n, int radix) {
        if (from + n > b.length) return -1;
        try {
            return new BigInteger(new String(b, from, n, StandardCharsets.US_ASCII), radix).intValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] slice(byte[] b, int from, int n) {
        return java.util.Arrays.copyOfRange(b, from, from + n);
    }

    private static void lv(ByteArrayOutputStream out, byte[] v) {
        out.write(v.length >> 8);
        out.write(v.length);
        out.write(v, 0, v.length);
    }
}
