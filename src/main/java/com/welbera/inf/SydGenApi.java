/*
 * Exposes key generation (SM2 or RSA key pairs, symmetric keys and key components), key import and
 * export, session-key confirmation, digital-envelope creation and opening, and random generation.
 * Most results come back wrapped in RetWrap; the string envelope forms, transKeyFromPkToLmk and
 * GenerateRandom return a String instead.
 */
package com.welbera.inf;

import com.welbera.RetWrap;

import java.io.UnsupportedEncodingException;

public interface SydGenApi {

    RetWrap SM2GenKeyPair();
    /**
     * Description
     * @param keyType
     * @param groupIndex 密钥所属的组索引值,子密钥索引从1递增,若想使用密钥必须加"@"(3DES合成传空字符串),若无组索引则不加"@"
     * @param keyLen 1024，2048，4096
     * @return com.welbera.RetWrap
     */
    RetWrap SM2OrRSAGenKeyPair(int keyType,String groupIndex,int keyLen);
    /**
     * Description
     * @param groupIndex
     * @param algoId
     * @return com.welbera.RetWrap
     */
    RetWrap genSymmetricKey(String groupIndex, char algoId);
    /**
     * Description 生成LMK(返回结果仅SUCCESS、ERROR字符串)
     * @param algoId
     * @param groupIndex
     * @param alogrithmType
     * @param LMKType
     * @return com.welbera.RetWrap
     * java.lang.Integer algoId  算法ID
     * java.lang.Integer alogrithmType 具体有应该对密钥的应用，例如对应为ZMK，ZPK，ZEK等（工作密钥）TPK、TAK、TEK等（终端密钥）。
     */
    RetWrap genSymKey(int algoId,String groupIndex,char alogrithmType,String LMKType);

    /**
     * Description 生成非对称密钥密退分量(返回结果仅SUCCESS、ERROR字符串)
     * @param groupIndex
     * @param index
     * @return com.welbera.RetWrap
     */
    RetWrap genAndPrintSplit(String groupIndex, char index);

    /**
     * outputKey and inputKey order their algorithm and group arguments differently, and the
     * algorithm id is a String here but a char in inputKey, so each call must follow its own
     * signature.
     */
    RetWrap outputKey(String algoId, char data, String groupIndex, String method);

    RetWrap inputKey(String algoName, char algoId, String groupIndex, String nKeyIndex);

    /*
     *@Parmeters: 生成对称密钥合成分量
     *@ReturnType: keyName=0 表示国密 =1表示 3des-112 keyName=2表示3des-168
     */
    RetWrap genComposeKey(String GMDES, char keyName, String groupIndex);

    /**
     * This overload takes all arguments packed into one String array instead of the three separate
     * parameters of the form above.
     */
    RetWrap genComposeKey(String[] param);

    RetWrap SYD_SM2GenKeyPair();

    RetWrap SM2GenSessionKey(String filename);

    RetWrap genDigitalEnvelope(String encFilefileName);

    String deDigitalEnvelope(String encFilefileName ,String filekeyName);

    /**
     * This method and the two string envelope methods after it declare the checked
     * UnsupportedEncodingException, so callers must catch or rethrow it.
     */
    String genDigitalEnvelopeWithDM(String filekeyName, String filePath,String fileName) throws UnsupportedEncodingException;
    /*
     *@Description: 输入数字信封生成字符串，输出字符串。
     */
    String genDigitalEnvelopeWithData(String filekeyName, String fileData) throws UnsupportedEncodingException;

    String deDigitalEnvelopeWithData(String encFileData, String filekeyName) throws UnsupportedEncodingException;

    String transKeyFromPkToLmk(String GMDESKEY,String filekeyName);
    /*
     *@Parmeters: 会话密钥确认
     */
    RetWrap SM2ConfirmSessionKeyC(String sessionKey,String index);

    RetWrap SM2ConfirmSessionKey(String keyIndex,String data);

    /**
     * Only this generateDEByDn overload declares a general checked Exception; the String-dn
     * overload below declares none.
     */
    RetWrap generateDEByDn(byte[] filedata, int alg, int i) throws Exception;
    RetWrap generateDEByDn(String filedata,String dn);
    RetWrap generateDE(byte[] filedata, int alg, int i, String dn);
    RetWrap generateDEbyGS(String filedata, String index);
    /**
     * The byte abyte0 forms of generateDEbyGS and generateDE take a single byte where the other
     * overloads take a String index or dn.
     */
    RetWrap generateDEbyGS(String filedata,byte abyte0);
    RetWrap generateDE(String filedata,byte abyte0);
    RetWrap decryptDE(String filedata, String index);
    RetWrap decryptDEByDN(String filedata, String dn);
    /**
     * This decryptDE overload takes the index as bytes together with a boolean flag, an algorithm
     * id and a dn, unlike the String-index form above.
     */
    RetWrap decryptDE(boolean aFlag, int alg, byte[] index, String dn);
    /**
     * GenerateRandom takes an int and returns its result as a String.
     */
    String GenerateRandom(int i);
    
    
}
