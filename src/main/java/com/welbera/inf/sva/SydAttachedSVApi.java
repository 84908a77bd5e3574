/*
 * Declares signing and verification calls: SM2 and RSA signatures over raw data, customized SM2
 * signing by key name, and attached signatures. Verification returns a boolean, a String, an X509
 * certificate or a RetWrap.
 */
package com.welbera.inf.sva;

import com.welbera.RetWrap;
import com.welbera.cert.X509;

import java.io.UnsupportedEncodingException;

public interface SydAttachedSVApi {
	
	String SM2SignC(int AlgorithmID, String KeyName, byte[] Pin, byte[] Sop);

	/**
	 * This overload and the next take the same parameter types in a different order, so the
	 * position of the int algorithm ID decides which one runs.
	 */
	String SM2SignC(int AlgorithmID, String KeyName, String AUID, byte[] Pin, byte[] Sop);

	String SM2SignC(String KeyName, String AUID, int AlgorithmID, byte[] Pin, byte[] Sop);
        
	byte[] RSASignC(String KeyName, int SuKeyLen, int HashAlg, byte[] Sop);
	
	byte[] RSASign(String keyName,  int SuKeyLen,  int HashAlg, byte[] Sop);

	/**
	 * Takes the public key as encoded bytes, while the SM2 verifiers take it as a String.
	 */
	boolean RSAVerify(int SuKeyLen, int HashAlg, byte[] publicKeyEncode, byte[] Sop, byte[] AbInSign);

	boolean SM2Verify(byte[] Sop, byte[] InSign, String strPublicKey);

	boolean SM2Verify(String KeyName, int SuKeyLen, byte[] Sop, byte[] InSign, String strPublicKey);
	
	// 自定义的超级加密机签名
	String SM2SignCustomized(String keyName, byte[] AbyData);
	
	boolean SM2VerifyCustomized(String keyName, byte[] AbyData, String AbInSign);
    
    String attachedSign (byte[] AbyData, String KeyName);//sm3签名
    
    
    String attachedSignHsm (byte[] AbyData, String KeyName);//签名结果中包含签名证书
    
    /**
     * Only this signing variant declares UnsupportedEncodingException, so callers must catch or
     * declare it.
     */
    String attachedSignSoft (byte[] AbyData, String KeyName) throws UnsupportedEncodingException ;//sm3签名
    
    boolean attachedVerify(String InSign);
    
	String attachedVerifyRD (String InSign);
	
	X509 attachedVerifyAndGetX509 (String abyData);//验证签名并获取证书
	
	
	RetWrap attachedVerifyAndGetAll (byte[] abyData);//验证签名并获取签名和证书
	
	RetWrap attachedVerifyAndGetAll (String in_sign);//验证签名并获取签名和证书
	
	RetWrap attachedVerifyAndGetAllHsm (String in_sign);
	
	RetWrap attachedVerifySoftGetAll (String in_sign);
	
	RetWrap attachedVerifySoftGetAll (byte[] in_sign);
		
}
