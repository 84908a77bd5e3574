/*
 * Declares signing that returns raw bytes, and verification against a public key string.
 */
package com.welbera.inf.sva;

public interface SydNakedSVApi {

	byte[] SYD_NakedSign(byte[] sourceData, String KeyName);

	boolean SYD_NakedVerify(byte[] sourceData, byte[] bySignedData, String strPublicKey);

}
