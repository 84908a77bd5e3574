/*
 * Groups package-private detached signing and verification calls, which callers reach through the
 * public SydSVApi.
 */
package com.welbera.inf;

import com.welbera.RetWrap;
import com.welbera.cert.X509;

interface SydDetachedSVApi {
    //国密
    boolean SYD_DetachedVerify(byte[] data, String keyIndex);
    //国密
    String SYD_DetachedSign(byte[] data, String keyIndex);
    //国密
    String sm3AndDetachedSign(byte[] data, String keyIndex, String userId);
    //国密
    boolean sm3AndDetachedVerify(byte[] data, String keyIndex, String signData);
    //国密
    String sm3WithoutPKDetachedSign(byte[] data, String keyIndex);
    //国密
    boolean sm3WithoutPKDetachedVerify(byte[] data, String signData);

    String detachedSign(int keyType, byte[] data, String keyIndex);
    /**
     * detachedSign is overloaded: the String keyIndex form returns a String, while the int
     * hashType form returns raw bytes.
     */
    byte[] detachedSign(int keyType, byte[] data, int hashType);
    String detachedSignbysn(int keyType, byte[] data, String serialnumber);
    boolean detachedVerify(int keyType, byte[] data, String  signature);
    /**
     * detachedVerify takes the signature either as a String or as bytes; which overload runs
     * depends on the argument's static type.
     */
    boolean detachedVerify(int keyType, byte[] data, byte[] signature);
    X509 detachedVerifyAndGetX509(int keyType, byte[] data, String  signature);
    RetWrap SM3Hash(int keyType, String keyIndex, byte[] data, byte[] userID, byte[] key);
}
