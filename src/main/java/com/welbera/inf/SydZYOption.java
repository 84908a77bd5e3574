/*
 * Offers symmetric and asymmetric encryption and decryption, MAC generation, signing and
 * verification, hashing, key handling and random generation. Several calls share a parameter group
 * of List<byte[]> A, int[] B and List<byte[]> Aif, passed alongside a key index and optional key
 * bytes.
 */
package com.welbera.inf;

import com.welbera.RetWrap;
import com.welbera.entity.Struct;

import java.util.List;

public interface SydZYOption {
    /**
     * SYMEncryt and SYMDecryt have identical parameter lists, so only the method name selects the
     * direction.
     */
    byte[] SYMEncryt(int algoId,String keyIndex,int mode,byte[] data,int dataType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key);
    byte[] SYMDecryt(int algoId,String keyIndex,int mode,byte[] data,int dataType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key);
    byte[] genMAC(int type,String keyIndex,int macType,byte[] data,int encAlg, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key,int macLen);
    byte[] genMacAndNextIv(String keyIndex, byte[] data, int macSubType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key);
    /**
     * Here A and B are plain ints, unlike the list and array parameters of the same names
     * elsewhere in this interface.
     */
    RetWrap genSYMkey(int algoId, int A, int B, String keyIndex);

    byte[] signData(int hashId, int sigType, String keyIndex, byte[] srcData);

    /**
     * verifySignData returns a boxed Boolean, so a null result would throw on auto-unboxing to
     * boolean.
     */
    Boolean verifySignData(int hashId, int sigType, String keyIndex, byte[] srcData, byte[] sigData);

    byte[] ASYMEnData(int hashId, int encType, String keyIndex, byte[] srcData);

    byte[] ASYMDeData(int hashId,int encType,String keyIndex,byte[] srcData);

    /**
     * The bounded wildcard lets this accept a list of Struct or of any Struct subtype.
     */
    RetWrap exportKeyAndCalc(String keyIndex, int algoId, byte[] data, int encAlg, List<byte[]> A, int[] B, List<byte[]> Aif, int macLen, List<? extends Struct> s);

    byte[] consultKey(String keyIndex, int dataType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key, byte[] powerB);

    byte[] pHash(String keyIndex, String data, int hashId);

    /**
     * Parameters come in two parallel sets, one for the current key (keyIndex through reExData)
     * and one for the new key (newKeyIndex through QExData), with the data bytes last.
     */
    byte[] decrytAndEn(String keyIndex, int keyAlog, byte[] key, int type, List<byte[]> keys, int[] reExLen, List<byte[]> reExData, String newKeyIndex, int newType, byte[] newKey, int newAlgType, List<byte[]> newKeys, int[] reRevExLen, List<byte[]> QExData, byte[] DData);


    byte[] ASYMDecryptAndEn(int decAlg, String keyIndex, int decType, byte[] key, int symAlg, int encType);

    byte[] SYMDecryptAndEn(String keyIndex, int alg, byte[] key, byte[] data);

    byte[] decryptByMainAndSYMEn(String keyIndex, int keyType, byte[] key, int algType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] nmEnKey);

    String GenRandom(int Length);

}
