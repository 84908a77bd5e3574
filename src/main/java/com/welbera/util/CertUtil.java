package com.welbera.util;

import sun.misc.BASE64Encoder;

public class CertUtil
{

    public static String encodeBase64(byte[] ary)
    {
        // sun.misc.BASE64Encoder breaks its output into 76-character lines.
        return new BASE64Encoder().encode(ary);
    }
}
