package com.welbera.inf;

/**
 * Package-private, so code outside this package reaches these methods only through SydCryptionApi,
 * which extends this interface.
 */
interface SydASYMApi {
    /**
     * sm2公钥加密
     * @param publicKey
     * @param data
     * @return
     */
    String SM2Encrypt(byte[] publicKey,byte[] data);

    /**
     * sm2公钥加密
     * @param publicKey
     * @param data
     * @return
     */
    byte[] SYD_SM2_Encrypt(byte[] publicKey, byte[] data);

    /**
     * sm2公钥加密
     * @param publicKey
     * @param data
     * @return
     */
    String SM2EncryptOrder(byte[] publicKey,byte[] data);

    /**
     * sm2解密
     * @param privateKey
     * @param data
     * @return
     */
    byte[] SM2DecryptC(String privateKey,String data);

    /**
     * sm2解密
     * @param data
     * @param keyIndex
     * @return
     */
    byte[] SM2Decrypt(byte[] data,String keyIndex);

    /**
     * sm2解密
     * @param data
     * @param privateKey
     * @return
     */
    byte[] SYD_SM2_Decrypt(byte[] data, byte[] privateKey);

    /**
     * sm2解密
     * @param data
     * @param keyIndex
     * @param keyType
     * @return
     */
    byte[] SM2DecryptOrder(String data,String keyIndex, int keyType);
    
    /**
     * The RSA public key is passed as a String here, while the SM2 encrypt methods take it as
     * byte[].
     */
    String RSAEncrypt(String publicKey,byte[] data);

    /**
     * RSADecryptC and RSADecrypt have the same parameter list and differ only by name. The RSA
     * decrypt methods are the only ones here that declare a checked Exception.
     */
    byte[] RSADecryptC(String keyIndex,String data) throws Exception;

    /**
     * rsa解密
     * @param keyIndex
     * @param data
     * @return
     * @throws Exception
     */
    byte[] RSADecrypt(String keyIndex,String data) throws Exception;

    /**
     * 基于公钥加密，输入为base64格式公钥
     * @param keyType 1-RSA，2-SM2
     * @param pkB64 公钥的base64格式
     * @param data 原文
     * @return
     */
    byte[] encryptByPk(int keyType, String pkB64, byte[] data);

    /**
     * 基于私钥解密（或加密）
     * @param keyType 1-RSA，2-SM2
     * @param lmkIndex LMK索引
     * @param data 原文
     * @return
     */
    byte[] decryptBySk(int keyType, String lmkIndex, byte[] data);

    /**
     * 基于解密机的私钥解密（或加密）
     * @param keyType 1-RSA，2-SM2
     * @param lmkIndex 解密机内LMK索引
     * @param data 原文
     * @return
     */
    byte[] decryptBySkC(int keyType, String lmkIndex, byte[] data);
}
