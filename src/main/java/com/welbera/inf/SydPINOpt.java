/*
 * Translates PIN blocks from one key to another; both methods share one parameter list and differ
 * only in the source key kind.
 */
package com.welbera.inf;

public interface SydPINOpt {
    String transPINFromZPKToZPK(String inputPIN, String oldkeyIndex, int oldkeyType, int pinLen ,int newkeyType,int algId,String cardTrack,String newkeyIndex);
    /*
    *@Description: 从ZPK型为[ZPK]tpk加密的pin块转换
    *@Parmeters: 从tpk密钥型为[ZPK]tpk加密的pin块转换，并返回明文pin值
    *@ReturnType: java.lang.String
    */
    String transPINFromTPKToZPK(String inputPIN, String oldkeyIndex, int oldkeyType, int pinLen,int newkeyType,int algId,String cardTrack,String newkeyIndex);

}
