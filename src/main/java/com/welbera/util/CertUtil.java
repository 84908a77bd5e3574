package com.welbera.util;

import java.util.Base64;

public class CertUtil
{

    public static String encodeBase64(byte[] ary)
    {
        // Breaks the output into 76-character lines.
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(ary);
    }
}
