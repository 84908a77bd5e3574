package com.welbera.inf.customize;

/**
 * 电子印章接口厂商实现接口
 */
public interface Syd4DigitalEnvelope {
	/**
	 * 
	 * @Description 发送签名
	 * @param signUserName
	 *            ：印章签章人
	 * @param signUserId
	 *            ：签章人身份证号
	 * @param digest
	 *            ：摘要Hash数据
	 * @return 签章结果
	 */
	String SYD_SignDigitalEnvelope(String signUserName,String signUserId,byte[] digest);
	
	/**
	 * 
	 * @Description 验证签名
	 * @param signUserName
	 *            ：印章签章人
	 * @param signUserId
	 *            ：签章人身份证号
	 * @param base64SignInfo
	 *            ：签章base64后的信息
	 * @return 摘要信息
	 */
	byte[] SYD_VerifyDigitalEnveloe(String signUserName,String signUserId,String base64SignInfo);
}
