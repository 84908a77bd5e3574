/*
 * Declares detached signing and verifying, where the signature is kept apart from the data,
 * including the sm3 and sm3WithoutPK variants and a verify call that returns the X509 certificate.
 */
package com.welbera.inf.sva;

import com.welbera.RetWrap;
import com.welbera.cert.X509;

public interface SydDetachedSVApi {
	

	boolean SYD_DetachedVerify(byte[] AbyData, String AbyDetachedSign);

	String SYD_DetachedSign(byte[] bySourceData, String keyName);
	
	String sm3AndDetachedSign (byte[] abyData,String keyName,String AbyUserID);
	
	boolean  sm3AndDetachedVerify(byte[] sourceData,  String AbyDetachedSign,String hashAbyUserID);

	String sm3WithoutPKDetachedSign(byte[] abySourceData,String keyName);
	
	boolean  sm3WithoutPKDetachedVerify(byte[] sourceData,  String AbyDetachedSign);
	
	
	/**
	 * Overloaded by how the key is given: a key name yields a String signature, and a key index
	 * yields raw bytes.
	 */
	String detachedSign(int infs,  byte[] Sop,  String KeyName);

	byte[] detachedSign(int infs,  byte[] Sop,  int keyIndex);
	
	String detachedSignbysn(int infs,  byte[] Sop,  String KeyName);

	/**
	 * Accepts the signature either as a String or as bytes.
	 */
	boolean detachedVerify(int infs,  byte[] Sop,  String Sop_s);

	boolean detachedVerify(int infs,  byte[] Sop,  byte[] Sop_b);
	
	X509 detachedVerifyAndGetX509(int inalt,byte[] indata,String insign );
	
	RetWrap SM3Hash (int infs,  String KeyName,  byte[] Sop,  byte[] mux,  byte[] verify) ;
	
}
