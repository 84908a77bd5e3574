package com.welbera;

import com.welbera.inf.SydCertApi;
import com.welbera.inf.SydCryptionApi;
import com.welbera.inf.SydGenApi;
import com.welbera.inf.SydManufactureApi;
import com.welbera.inf.SydPINOpt;
import com.welbera.inf.SydPledge;
import com.welbera.inf.SydRawApi;
import com.welbera.inf.SydSVApi;
import com.welbera.inf.SydZYOption;
import com.welbera.inf.customize.SydHAApi;
import com.welbera.inf.customize.SydQNUCApi;
import com.welbera.inf.customize.SydUnionPayApi;

import gallador.welbera.main.SydApiBuilder;

/**
 * One interface combining every feature group, so a single connected instance serves all calls.
 */
public interface SydApi extends
        SydRawApi,                  //原始
        SydCertApi,                 //证书
        SydCryptionApi,             //加解密(对称，非对称)
        SydGenApi,                  //生成公私钥
        SydSVApi,                   //SV
        SydHAApi,                   //HA支持
        SydQNUCApi,                 //安全轻量级键分发支持
        SydPledge,                  //质押
        SydPINOpt,                  //PIN操作
        SydManufactureApi,          //其它细小功能
        SydZYOption,                //定制功能
        SydUnionPayApi              //银联密钥需求
{
	/**
	 * These byte codes and the NALG_ ints give the same algorithms different values, for example
	 * SM4 is 0x31 here and 0x01 below. A value from one set must not be passed where the other is
	 * expected.
	 */
	byte    ALG_AES = 0x30;
	byte    ALG_SM4 = 0x31;

    int NALG_3DES = 0x00;
    int NALG_SM4 = 0x01;
    int NALG_AES = 0x02;

    /**
     * 0x031 is the same value as 0x31. So MIYA_FULL_FORCE and MIYA_MAC_LEN_4 are equal, and only
     * the parameter they are passed to gives them a meaning.
     */
    byte MIYA_FULL_WEAK = 0x30;             /******不填充操作******/
    byte MIYA_FULL_FORCE = 0x031;           /****** 填充操作 ******/
    byte MIYA_MAC_LEN_4 = 0x031;           /****** MAc 长度为四******/
    byte MIYA_MAC_LEN_8 = 0x032;           /******MAc 长度为八******/
    byte MIYA_MAC_LEN_16 = 0x033;          /******MAc 长度为十六******/

    /**
     * Keys for reading generated key material out of the RetWrap a call returns.
     */
    String RET_CIPHER_KEY = "CipherKey";                //加密私钥
    String RET_SESSION_KEY = "SessionKey";              //会话密钥
    String RET_PUBLIC_KEY = "PublicKey";                //密钥对公钥
    String RET_PRIVATE_KEY = "PrivateKey";              //密钥对私钥
    String RET_KCV = "KCV";                             //密钥校验

    /**
     * These share the values 0 and 1 with DATA_HASH and DATA_ORIGIN, so the compiler cannot catch
     * one being passed for the other.
     */
    int FOR_SIGN = 0x00;                                            //用于签名
    int FOR_ENCRYPT = 0x01;                                         //用于加密

	int DATA_HASH = 0x00;                                           //需要摘要
	int DATA_ORIGIN = 0x01;                                         //原始数据

	byte KCV_S = 0x53;
	
	
	/**
	 * 建立连接。<br/>
	 * 说明 ：<br/>
	 * <p>
	 * intent : 上层服务<br/>
	 * </p>
	 * 接口参数 ：<br/>
	 *
	 * @param ip       IP
	 * @param port     端口
	 * @param auth     授权码
	 * @param timeOout 超时时间
	 */
	SydApi connect(String ip, int port, String auth, int timeOout);

    /**
     * 建立连接并且指定Ksd服务连接方式.<br/>
     * 说明 ：<br/>
     * <p>
     * intent : 上层服务<br/>
     * </p>
     * 接口参数 ：<br/>
     *
     * @param ip           IP
     * @param port         端口
     * @param auth         授权码
     * @param timeOout     超时时间
     * @param socketIdType socket的连接方式
     */
    SydApi connect(String ip, int port, String auth, int timeOout, int socketIdType);

    /**
     * Ksd API初始化的时候调用.<br/>
     * 说明 ：<br/>
     * <p>
     * intent : 上层服务<br/>
     * </p>
     * 接口参数 ：<br/>
     */
    void init(SydApiBuilder builder);

    /**
     * 断开连接.<br/>
     * 说明 ：<br/>
     * <p>
     * intent : 上层服务<br/>
     * eg: <br/>
     * i.close();<br/>
     * </p>
     * 接口参数 ：<br/>
     *
     * @return if < 0 err
     */
	int disconnect();

    /**
     * 释放连接池.<br/>
     * 说明 ：<br/>
     * <p>
     * intent : 上层服务<br/>
     * eg: <br/>
     * i.free();<br/>
     * </p>
     * 接口参数 ：<br/>
     */
    void free();

    /**
     * 密钥服务器错误消息推送.
     * 说明 ：<br/>
     * <p>
     * intent: 传入到AKsd接口,用于AKsd推出错误消息时,由密钥服务器推送<br/>
     * eg:<br/>
     * sydApi.connect();<br/>
     * sydApi.Method1 //第一次接口错误,正常会返回错误提示<br/>
     * sydApi.error() //若Method1返回错误提示,则密钥服务器接下来会发送错误消息,通过此方法可接收密钥服务器发送的信息<br/>
     * sydApi.Method2 //第二次接口错误,正常会返回错误提示<br/>
     * sydApi.error() //若Method2返回错误提示,则密钥服务器接下来会发送错误消息,通过此方法可接收密钥服务器发送的信息<br/>
     * </p>
     * 接口参数 ：<br/>
     */
    void error();

    /**
     * 获取密钥服务器信息(请先连接).
     * 说明 ：<br/>
     * <p>
     * intent: 获取密钥服务器信息<br/>
     * eg：<br/>
     * sydApi.connect();<br/>
     * sydApi.getStatus();<br/>
     * </p>
     * 接口参数 ：<br/>
     */
    RetWrap getStatus();

    /**
     * 直接指令调用.
     * 说明 ：<br/>
     * <p>
     * 调用密钥服务器指令集，直接与密钥服务器交互的方式
     * </p>
     * 接口参数 ：<br/>
     * @param data  exp: = {(byte)0x43, (byte)0xE1, (byte)0x0, (byte)0x0, (byte)0x33, (byte)0x0, (byte)0x1, (byte)0x0, (byte)0x32, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x33, (byte)0x31, (byte)0x30, (byte)0x31, (byte)0x30, (byte)0x30, (byte)0x30, (byte)0x32, (byte)0x31, (byte)0x30, (byte)0x33, (byte)0x34, (byte)0x35, (byte)0x36, (byte)0x37, (byte)0x38, (byte)0x0};   命令全体
     */
    byte[] directBytes(byte[] data);

    /**
     * The cluster proxy's handler (SydApiPool reads it); a client of one device gives null.
     */
    Object getProxyHandler();
}
