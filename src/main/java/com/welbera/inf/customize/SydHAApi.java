package com.welbera.inf.customize;

//CA定制方法
public interface SydHAApi {
    /**
     * 通过证书ID获取SM2证书公钥
     * @param id 证书ID
     * @param keyid 密钥索引
     * @return 证书公钥
     */
    String SYD_SM2_Get_Id_PublicKey_HA(String id,int keyid);

    /**
     * 通过证书DN获取SM2证书公钥
     * @param dn 证书DN
     * @param keyid 密钥索引
     * @return 证书公钥
     */
    String SYD_SM2_Get_Dn_PublicKey_HA(byte[] dn, int keyid);

    /**
     * 通过证书ID使用加密机secerKey对原文进行签名
     *
     * @param certid 证书ID
     * @param bRand  系统随机数
     * @param bPwd   签名密码
     * @return 签名值
     */
    String SYD_SM2_Sign_HA(String certid,int keyId,byte[] bRand,byte[] bPwd);

    /**
     * 通过证书公钥使用加密机secerKey对原文进行签名
     * @param keyId 密钥索引
     * @param bRand 原文
     * @param bPublicKey 公钥
     * @return 结果信息
     */
    String SYD_SM2_Sign_HA(int keyId,byte[] bRand,byte[] bodPwd,byte[] bPublicKey);

    /**
     * 通过证书公钥使用加密机secerKey对原文进行验签
     * @param keyId 密钥索引
     * @param bRand 原文
     * @param sSignValue 签名数据
     * @return 结果信息
     */
    boolean SYD_SM2_Verify_HA(int keyId,byte[] bRand,byte[] bodPwd,String sSignValue);

    /**
     * 用取到的公钥数据SM2_Publickey_Block保护原文的分组抽取值
     */
    boolean SYD_SM2_DetachedVerify_HA(byte[] sSourceData,String sSignValue);

    /**
     * 用其他方式进行签名
     * @param sSourceData 原文
     * @param sAlgorithm 密钥名称
     * @return 签名结果
     */
    String SYD_SM2_DetachedSign_HA(byte[] sSourceData,String sAlgorithm);

    /**
     * 根据索引和主密钥计算SM2的签名
     * @param keyIndex 主密钥索引号
     * @param masterKey 主密钥
     * @param data 签名原文
     * @return 原文签名,Base64编码
     */
    String SM2Sign(int keyIndex,byte[] masterKey, byte[] data);

    /**
     * 根据索引和主密钥验证SM2的签名
     * @param keyIndex 主密钥索引号
     * @param masterKey 主密钥
     * @param data 原文
     * @param sign 签名,Base64编码
     * @return 返回是否成功。
     */
    boolean SM2Verify(int keyIndex,byte[] masterKey, byte[] data, String sign);
}
