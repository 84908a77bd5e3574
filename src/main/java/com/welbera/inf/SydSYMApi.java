package com.welbera.inf;

import com.welbera.RetWrap;

import java.io.UnsupportedEncodingException;

/**
 * Package-private; code outside this package reaches it through SydCryptionApi.
 */
interface SydSYMApi {
    /*
     *@Description 对称加解密操作
     *@Parmeters encFlag 加密标志
     * (0x00 加密,0x01 解密)
     *@Parmeters keyType  密钥类型
     * (0 -通过索引传密钥,1-传明文密钥)
     *@Parmeters alogrithmType 算法类型
     * (0x00 DES加密算法,0x01 3DES加密算法,0x02 AES加密算法,o x03 SSF33加密算法,0x04 SM4加密算法)
     *@Parmeters keyIndex 32字节的密钥索引(当keyType为0时,该字段有效)
     *@Parmeters iv  16个字节的初始矢量(当alogrithmType为oX00,0x01,0x03时固定为8个字节,初始矢量为"! !")
     *@Parmeters mode 填充模式
     * (0x00 不加密,0x01 F加密,0x02 S加密)
     *@Parmeters keys (当keyType为1时,该字段有效)
     *@Parmeters data 需要进行加解密的数据
     *@ReturnType byte[] key不是索引给出为BYTE[],否则为string
     */
    RetWrap SYMEnDeData(Boolean encFlag, int keyType, String keyIndex, int alogrithmType, int mode, byte[] keys, byte[] iv, int data);

    /**
     * This overload and the one taking an int mode both start with an int, named alogrithmType
     * here and length there. Adding the mode argument switches to the other overload.
     */
    byte[] SYMEncryptData(int alogrithmType, String keyIndex, byte[] data);

    byte[] SYMSM4EncDataByIndex(int lenInkeyIndex, String keyIndex, String iv, byte[] data);

    byte[] SYMEncryptData(int length, String keyIndex, int mode, byte[] data);

    /**
     * _nofill variants are separate methods, not overloads, so a caller chooses them by name.
     */
    byte[] SYMEncryptData_nofill(int lenInkeyIndex, String keyIndex, byte[] data);

    byte[] SYMDecryptData(int algoid, String keyIndex, byte[] data);

    byte[] SYMDecryptData(int algoid, String keyIndex, int mode, byte[] data);

    byte[] SYMDecryptData_nofill(int algo, String keyIndex, byte[] data);

    /**
     * Declares a checked Exception. SM4DecryptFileDataCBC declares UnsupportedEncodingException,
     * while the matching SM4EncryptFileDataCBC declares none.
     */
    boolean SYMDecryptDataWithFile(int keyType, String keyIndex, String decFile, String encFile) throws Exception;
    boolean SM4EncryptFileDataCBC(int algoid, String keyIndex, int mode, int platformIndex, String inFilePath, String outFilePath);
    byte[] SM4EncryptDataCBC(int algoid, String keyIndex, int mode, int platformIndex, byte[] data);
    boolean SM4DecryptFileDataCBC(int algoid, String keyIndex, int mode, int platformIndex, String inFilePath, String outFilePath) throws UnsupportedEncodingException;
    byte[] SM4DecryptDataCBC(int algoid, String keyIndex, int mode, int platformIndex, byte[] data);

    /**
     * The CBC encrypt and decrypt pairs follow the same pattern as the non-CBC ones. The
     * three-argument form omits mode, and the four-argument form adds it before data.
     */
    byte[] SYMEncryptDataCBC(int length, String keyIndex, byte[] data);

    byte[] SYMEncryptDataCBC(int length, String keyIndex, int mode, byte[] data);

    byte[] SYMDecryptDataCBC(int algoid, String keyIndex, byte[] data);

    byte[] SYMDecryptDataCBC(int length, String keyIndex, int mode, byte[] data);

    /*
    *@Description: ZPK加密的pin块转换
    *@ReturnType: byte[]
    */
    byte[] transPinFrOneKeyToAno(String keyTag, String keyA, int keyType, String keyData, String nPIN);
    /*
    *@Description:国密对称加解密接口
    *@Parmeters:keyType(0-KeyIndex 1-key), bCipherMode(0,对称加密,1,对称解密), bAlrithmType(对称算法ID,0x00 DES加密算法,0x01 3DES加密算法,0x02 AES加密算法,o x03 SSF33加密算法,0x04 SM4加密算法), bKey(密钥索引或密钥密文), bIV(初始向量), bPadMode(填充模式),bDataIn(输入数据)
    *@ReturnType: byte[]
    */
    byte[] SYD_Encrypt_Data(int keyType, String keyIndex, byte[] data, byte[] iv, int padType, byte[] key);

    /**
     * Same parameter list as SYD_Encrypt_Data, so encrypt and decrypt calls can pass identical
     * arguments.
     */
    byte[] SYD_Decrypt_Data(int keyType, String keyIndex, byte[] data, byte[] iv, int padType, byte[] key);

    byte[] SYD_MAC_Data(String iv, String keyIndex, byte[] data, String macAlgType, int blockNo, int padType);

    /**
     * Data goes in and comes out as a String here, unlike the byte[] methods above.
     */
    String SYMEncrytByKeyIndex(String keyIndex, String data);

    String SYMDecrytByKeyIndex(String keyIndex, String data);

    /**
     * Returns RetWrap keyed by groupIndex, the same parameter name used by the key generation
     * methods in SydGenApi.
     */
    RetWrap readKey(String groupIndex);

}
