package com.welbera.inf.customize;

/**
 * 银联专用方法
 */
public interface SydUnionPayApi {

    /**
     * 银联的快捷签名
     *
     * @return String 签名数据 Base64编码
     */
    String unPSign(String merchantId,String keyId,byte[] bin);

    /**
     * 银联签名验证
     *
     * @return true成功,false失败
     */
    boolean unPVerify(String merchantId,String keyId,byte[] bin,String sign);

}
