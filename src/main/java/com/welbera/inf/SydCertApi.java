package com.welbera.inf;

import com.welbera.RetWrap;
import com.welbera.cert.X509;

import java.io.UnsupportedEncodingException;

/**
 * Public and separate from SydCryptionApi. The keyType and certType codes are not shared across
 * methods. The RSA and SM2 public-key getters use 0 and 1 for the signing and encryption pairs,
 * while getAllCert and importCert use 1 and 2. SM2GetPublicKeyC_QX puts keyType first and takes
 * keyIndex as an int. importCert and importCertAddHT take the type as byte[]. getAllCert declares
 * a checked UnsupportedEncodingException.
 */
public interface SydCertApi {

    /**
     * Description 该接口返回证书的序列号，此处使用MAC计算
     * @param keyType
     * @param certData
     * @return java.lang.String
     */
    String getX509SN(int keyType, byte[] certData);

    /**
     * Description 获取x509证书普通名称CN中公钥(必须输入DN中包含公钥的证书)
     * @param keyType
     * @param certFile
     * @return java.lang.String
     */
    String GetDNPublicKey(int keyType, byte[] certFile);
    /**
     * Description
     * @param keyIndex
     * @param keyType 0-签名密钥对，1-加密密钥对
     * @return java.lang.String
     */
    String RSAGetPublicKeyC(String keyIndex, int keyType);

    /**
     * Description
     * @param keyIndex
     * @param keyType 0-签名密钥对，1-加密密钥对
     * @return java.lang.String
     */
    String SM2GetPublicKeyC(String keyIndex, int keyType);
    /**
     * Description
     * @param keyIndex
     * @return java.lang.String
     */
    String SM2GetPrivateKeyC(String keyIndex);
    /**
     * Description
     * @param keyIndex
     * @param keyType 0-签名公钥，1-加密密钥
     * @return java.lang.String
     */
    String SM2GetPublicKeyC_QX(int keyType,int keyIndex);

    /**
     * Description
     * @param cert
     * @return com.welbera.cert.X509
     */
    X509 GetX509CertInfo(String cert);

    /**
     * Description
     * @param SN 不以0x开头，16进制证书序列号
     * @param keyType
     * @return java.lang.String
     */
    String GetX509CertFileBySN(String SN,int keyType);

    /**
     * Description
     * @param cert base64证书
     * @param keyType 9-SM2签名或SM2加密证书,Z-RSA
     * @return java.lang.String 将证书base64字符串转成VSDF密码设备能识别的二进制数据
     */
    String GetX509CertFileC(String cert, int keyType);

    /**
     * Description 获取X509证书信息接口(Str算法)
     * @param x509Cert bass64证书
     * @param HANType
     * @return com.welbera.cert.X509
     */
    X509 SYD_Get_X509_CertInfo_HA(byte[] x509Cert, String HANType);

    /**
     * Description
     * @param keyType 签名证书为1，加密证书为2
     * @return com.welbera.RetWrap
     */
    RetWrap getAllCert(int keyType) throws UnsupportedEncodingException;

    /**
     * Description 导入证书(在没有TokenType字段的情况下TokenType默认为1)
     * @param cert
     * @param certType 1签名证书，2加密证书
     * @return com.welbera.RetWrap
     */
    RetWrap importCert(byte[] cert, byte[] certType);

    /**
     * Description
     * @param cert
     * @param keyType
     * @return com.welbera.RetWrap
     */
    RetWrap importCertAddHT(String cert, byte[] keyType);
}
