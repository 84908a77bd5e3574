package com.welbera.inf;

/**
 * Package-private; reached through SydCryptionApi. The SM3Hash and MACCalc overloads are told
 * apart only by parameter types and count. For example, SM3Hash(String, byte[]) and
 * SM3Hash(byte[]) differ by one argument, so passing a String where byte[] is expected selects a
 * different method.
 */
interface SydHashApi {
    /**
     * Description
     * @param signData
     * @param userId
     * @param srcData 原文
     * @return byte[]
     */
    byte[] SM3HashSNaId(String signData, String userId, byte[] srcData);

    /**
     * Description
     * @param index
     * @param data
     * @param need 0-摘要，1-带签名数据
     * @param userId
     * @return byte[]
     */
    byte[] SM3Hash(String index, byte[] data, int need, byte[] userId);

    /**
     * Description 该接口保留,不建议用新请使用SM3HashByLMKD1接口
     * @param index
     * @param key
     * @param data
     * @return byte[]
     */
    byte[] SM3Hash(String index, String key, byte[] data);

    /**
     * Description 该接口保留,不建议用新请使用SM3HashByLMKD接口
     * @param keyIndex
     * @param srcData
     * @return byte[]
     */
    byte[] SM3Hash(String keyIndex, byte[] srcData);


    /**
     * Description 该接口保留,不建议用新请使用SM3HashByLMKD接口
     * @param data
     * @return byte[]
     */
    byte[] SM3Hash(byte[] data);

    /**
     * Description 支持00、01、02
     * @param algoId 算法ID，目前支持的算法ID是:3、10、14、21、23、41
     * @param macAlgo 子算法,A=ECB A、B=CBC B 、C=CBCMAC C、D=CMAC D
     * @param padMode 填充模式:0-不加密，1-F加密，2-S加密
     * @param index
     * @param dataByte , 待计算的数据报文，其中=源报文
     * @param macLen
     * @return byte[] 当MACLen非0时，由MACBlock的最左边到右依次读出字节，构成MAC值。
     */
    byte[] MACCalc(int algoId, int macAlgo, int padMode, int macLen, String index, byte[] dataByte);

    /**
     * Description 支持00、01、02
     * @param keyIndex
     * @param keyId
     * @param iv 初始向量 不足补0
     * @param dataLen
     * @param keyLen
     * @return java.lang.String
     */
    String MACCalc(int keyIndex, int keyId, String iv, int dataLen, byte[] matchData, int keyLen);

    /**
     * Returns void. Unlike MACCalc, the caller gets no value back from this call.
     */
    void MACCheck(int dataType,int MACLength,String MACKey,int alg,byte[] paddedData,String ivOfResult);

    /**
     * Description 按PBOC标准计算MAC，每张卡对应一个MAC计算密钥。
     * @param type
     * @param length
     * @param index
     * @param MACKey
     * @param blocks
     * @param exec 0-可选等长，1-固定
     * @return java.lang.String
     */
    String calcPBOCMAC(int type, int length, String index, byte[] MACKey, int blocks, byte[] exec);
}
