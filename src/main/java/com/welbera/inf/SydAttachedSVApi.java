/*
 * Groups package-private SM2 and RSA signing and verification calls with attached-signature calls,
 * whose results come back as a String, boolean, X509 or RetWrap; the public SydSVApi interface
 * exposes them to callers outside the package.
 */
package com.welbera.inf;

import com.welbera.RetWrap;
import com.welbera.cert.X509;

interface SydAttachedSVApi {
    String SM2SignC(int keyType, String keyIndex, byte[] data, byte[] userID);

    String SM2SignC(int keyType,String keyIndex, String keyUUID, byte[] data,byte[] userID);

    /**
     * The three SM2SignC overloads differ mainly in parameter order: the first and third swap the
     * int keyType and String keyIndex positions, so arguments must be placed to match the intended
     * overload.
     */
    String SM2SignC(String keyIndex,String keyUUID, int keyType, byte[] data,byte[] userID);

    byte[] RSASignC(String keyIndex,int unused,int alg,byte[] message);
    
    byte[] RSASign(String keyIndex,int unused,int alg,byte[] message);
    
    boolean RSAVerify(int hashType, int keyType, byte[] signData, byte[] srcData, byte[] publicKey);

    boolean SM2Verify(byte[] signData, byte[] srcData,String keyIndex);

    boolean SM2Verify(String keyIndex,int unused,byte[] signData,byte[] srcData,String keyUUID);

    String SM2SignCustomized(String keyIndex, byte[] data);

    boolean SM2VerifyCustomized(String keyIndex, byte[] data, String signature);

    /*
    *@Description: attache签名中，原文处理为TLV格式
    */
    String attachedSign(byte[] data, String index);

    boolean attachedVerify(String signature);

    String attachedVerifyRD(String signData);

    X509 attachedVerifyAndGetX509(String signature);

    RetWrap attachedVerifyAndGetAll(String signature);
}
