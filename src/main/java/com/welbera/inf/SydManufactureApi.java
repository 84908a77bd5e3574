package com.welbera.inf;

import com.welbera.RetWrap;

/**
 * Public and separate from SydCryptionApi. getDeviceCertiInfo and getVersion describe similar
 * device data under different RetWrap key names, such as GMID versus hardwareId and GMVersion
 * versus firmVersion. Code that reads the result must use the key set of the method it called.
 * setDevCert, changeDevCert and setToken report only a boolean.
 */
public interface SydManufactureApi {
    /**
     * Description 设备证书导出(生产专用，交货方案中不使用)
     * @param certKeyIndex
     * @param password
     * @param signCert
     * @param encryptCert
     * @param rootCert
     * @param meshCert
     * @return boolean
     */
    boolean setDevCert(String certKeyIndex, String password, byte[] signCert, byte[] encryptCert, byte[] rootCert, byte[] meshCert);

    /**
     * Description 更改设备证书(每个口只能调用一次，调用后根据程序的线程有写锁，并且再调用都会返回错误，通过状态字标准返回8-密码服务不可用，只有更新后才恢复)
     * @param signCert
     * @param encryptCert
     * @param devInfo
     * @return boolean
     */
    boolean changeDevCert(byte[] signCert, byte[] encryptCert, byte[] devInfo);

    /**
     * Description 定制设备信息获取
     * @return com.welbera.RetWrap
     * java.lang.String GMID 硬件ID
     * java.lang.String GMVersion 版本号
     * java.lang.String SignCert 签名证书
     * java.lang.String EncCert  加密证书
     * java.lang.Integer GMKeySum 支持管理密钥数
     * java.lang.Integer GMTokenSum 支持token数
     * java.lang.Integer GMWorkKeySum 工作密钥个数
     * java.lang.Integer GMUniqueKeySum 解密机的总主密钥个数（其中的一部分可以为用户加载密钥分量时使用）
     * java.lang.String DEV_CERT 设备证书文件名
     */
    RetWrap getDeviceCertiInfo();



    /**
     * Description 获取设备内部能力(1.0协议无法获取ROOT证书列表)
     * @param IndexInCert
     * @return com.welbera.RetWrap
     * java.lang.String hardwareId 硬件ID
     * java.lang.String firmVersion 版本号
     * java.lang.String encryptionCert 加密证书(Base64)
     * java.lang.String signatureCert 签名证书(Base64)
     * java.lang.Integer managementKeyCapability 支持管理密钥数
     * java.lang.Integer tokenCapability 支持token数
     * java.lang.Integer workingKeyCapability 工作密钥个数
     * java.lang.Integer masterKeyCapability 解密机的总主密钥个数（其中的一部分可以为用户加载密钥分量时使用）
     * java.lang.String RootCertListExt 本机支持的ROOT证书列表
     * java.lang.String deviceCertificate 设备证书文件名
     */
    RetWrap getVersion(String IndexInCert);



    /**
     * Description 设备签名(less)
     * @param data
     * @return java.lang.String
     */
    String deviceSignC(byte[] data);



    /**
     * Description 写token(使用随机码+token来写)
     * @param tokenWithRand
     * @return boolean
     */
    boolean setToken(byte[] tokenWithRand);

    /**
     * Description 计算AuthHead
     * @param random
     * @return byte[]
     */
    byte[] calcAuthHead(byte[] random);
}
