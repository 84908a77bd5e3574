package com.welbera.inf.customize;

import com.welbera.cert.X509;

/**
 * 定制方法
 */
public interface SydSDNXApi {

	

    /**
     * 裸签
     * 
     * @param orgData   原文信息
     * @param sCertDN   可以为证书DN串(中文)或证书ID
     */
    String nakedSign(byte[] orgData,String sCertDN);

 
    /**
     * 机构代码验签
     * @param orgData 原文
     * @param signValue 签名值
     * @param organizationNum  组织机构代码
     * @return 验签结果
     */  
    boolean SYD_NakedVerify(byte[] orgData,String signValue,String organizationNum);

    /**
     * 获取证书信息
     * @param bNumber 组织机构代码
     * @param orgData 原文
     * @param sign 签名值
     * @return 证书信息
     */
    X509 SYD_Get_X509_CertInfo_HA(String bNumber,byte[] orgData,String sign);




}
