package com.welbera.inf;

/**
 * 密押生成与校验
 */
public interface SydPledge {
    /**
     * 密押生成
     * @param keyIndex
     * @param keyType
     * @param keyId
     * @param ifAll
     * @return
     */
    String GenerateMIYA(String keyIndex, int keyType, int keyId, byte[] ifAll);
    /**
     * 密押生成
     * @param keyIndex
     * @param keyType
     * @param keyId
     * @param ifAll
     * @param func
     * @param coso
     * @return
     */
    String GenerateMIYA(String keyIndex, int keyType, int keyId, byte[] ifAll, byte func, byte coso);

    /**
     * 密押校验
     * @param keyIndex
     * @param keyType
     * @param keyId
     * @param mimiUUID
     * @param ifAll
     * @return
     */
    boolean VerifyMIYA(String keyIndex, int keyType, int keyId, String mimiUUID, byte[] ifAll);

    /**
     * 密押校验
     * @param keyIndex
     * @param keyType
     * @param keyId
     * @param mimiUUID
     * @param ifAll
     * @param func
     * @param coso
     * @return
     */
    boolean VerifyMIYA(String keyIndex, int keyType, int keyId, String mimiUUID, byte[] ifAll, byte func, byte coso);

}
