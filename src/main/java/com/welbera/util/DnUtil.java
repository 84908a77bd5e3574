/*
 * Parses and reorders comma-separated name strings made of key=value parts.
 */
package com.welbera.util;

import java.util.LinkedHashMap;

public class DnUtil
{

    public static LinkedHashMap<String, String> dnToMap(String dn)
    {
        // 将dn转换为map
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String[] kvs = dn.split(",");
        for (String kv : kvs)
        {
            String[] kv2 = kv.split("=");
            // Keys and values are trimmed; a repeated key keeps its first position with the last
            // value, and a part with no '=' throws an index exception.
            map.put(kv2[0].trim(), kv2[1].trim());
        }
        return map;
    }

    // 不以C=开头的dn倒转各项顺序
    public static String verifyDn(String dn)
    {

        if (dn.startsWith("C=") || dn.startsWith("c="))
        {
            return dn;
        } else
        {

            // Each part is prepended, so "CN=a,O=b,C=CN" becomes "C=CN,O=b,CN=a"; spaces are kept.
            String[] kvs = dn.split(",");
            StringBuilder sb = new StringBuilder();
            for (String kv : kvs)
            {
                if (sb.length() > 0)
                    sb.insert(0, ",");

                sb.insert(0, kv);
            }

            return sb.toString();
        }
    }
}
