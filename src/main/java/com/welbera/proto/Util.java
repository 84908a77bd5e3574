package com.welbera.proto;

import java.util.Base64;

/**
 * Byte, hex, Base64 and number conversions used by the Protos, the DTOs and the client.
 */
public class Util {

    /** "0A1b" -> {0x0A, 0x1B}; an odd last digit is dropped. */
    public static byte[] hexString2Bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Upper-case hex, two digits a byte; null gives null. */
    public static String bytes2HexString(byte[] b) {
        if (b == null) return null;
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
        }
        return sb.toString();
    }

    /** The value as upper-case hex digit characters, e.g. 2 -> "2", 11 -> "B". */
    public static byte[] int2charbyte16(int i) {
        return Integer.toHexString(i).toUpperCase().getBytes();
    }

    public static String encodeBase64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** Accepts line breaks and other MIME white space inside the text. */
    public static byte[] decodeBase64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    /** Big-endian binary value of the bytes; null or empty gives 0. */
    public static int b2i(byte[] b) {
        int v = 0;
        if (b != null) {
            for (byte x : b) v = (v << 8) | (x & 0xFF);
        }
        return v;
    }

    /** The bytes read as ASCII digits of the radix, e.g. "0021" in 10 -> 21. */
    public static int a2i(byte[] b, int radix) {
        return Integer.parseInt(new String(b).trim(), radix);
    }
}
