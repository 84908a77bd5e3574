/*
 * Groups package-private sign and verify calls that name the key by String index.
 */
package com.welbera.inf;

interface SydNakedSVApi {

    byte[] SYD_NakedSign(byte[] data, String keyIndex);
    boolean SYD_NakedVerify(byte[] data, byte[] signature, String keyIndex);

}
