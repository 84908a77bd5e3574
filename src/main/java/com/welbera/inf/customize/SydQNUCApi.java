package com.welbera.inf.customize;

public interface SydQNUCApi {
	/**
	 * @param certId	私钥指定，可以传证书id和证书DN
	 * @param data		待签名数据
	 */
	String netSign(String certId, byte[] data) ;
	
	/**
	 * 使用静态密钥签名进行
	 * @param certId	私钥证书ID，用来校验密钥合法性
	 * @param data	 签名原文
	 * @return	返回签名信息
	 */
	String netGSSign(String certId, byte[] data);
	
	/**
	 * Verifies sign over data for the certificate given by certId and returns the check result.
	 */
	boolean netVerify(String certId, byte[] data, String sign);
	
	boolean netGSVerify(String certId, byte[] data, String sign);
}
