/*
 * An unchecked exception that carries a return code and a message text. The int constructor fills
 * the text from transMsg's decimal table. The two string constructors use the given text and fall
 * back to transMsg only when it is null or empty. fromBin builds one from a raw code in a
 * response, and toString prints the code in decimal and hex together with the text.
 */
package com.welbera;

import com.welbera.proto.Util;

@SuppressWarnings("serial")
public class SydApiException extends RuntimeException {
    private int retCode;
    private String msg;

    public int getRetCode() {
        return retCode;
    }

    /**
     * This is public and overwrites msg, so calling it after a string constructor replaces the
     * caller's text with the table entry.
     */
    public void transMsg() {
        switch (retCode) {
            case -27:
                msg = "数据类型不合法 ";
                break;
            case -26:
                msg = "用户标识超长(应该<=16) ";
                break;
            case -25:
                msg = "输入的 HASH 值长度应该为 32 个字节";
                break;
            case -6:
                msg = "输出缓冲区预留太小";
                break;
            case -5:
                msg = "返回包的命令码有误";
                break;
            case -4:
                msg = "返回包的序列号有误";
                break;
            case -3:
            case -2:
            case -1:
                msg = "网络错误";
                break;
            case 2:
                msg = "签名验证错误 ";
                break;
            case 4:
                msg = "DER 编码格式错误(公钥) ";
                break;
            case 19:
                msg = "数据解密错(C3) ";
                break;
            case 21:
                msg = "输入的数据格式错误 ";
                break;
            case 33:
                msg = "检索的数据或密钥不存在";
                break;
            case 129:
                msg = "没有该指令";
                break;
            case 32770:
                msg = "签名验证错误(P7) ";
                break;
            case 32773:
                msg = "证书不可信";
                break;
            case 32774:
                msg = "输入的数据格式错误";
                break;
            case 32884:
                msg = "证书或签名数据的格式错";
                break;
            case 36868:
                msg = "DN 所指向的实体不存在";
                break;
            case 40000:
                msg = "输入的大数据处理异常";
                break;
            case 56300:
                msg = "证书导入错误";
                break;
            case 56307:
                msg = "证书删除错误";
                break;

            default:
                msg = "未定义的错误";
        }
    }

    /**
     * The superclass message shows only the code; the readable text goes to msg.
     */
    public SydApiException(int retCode) {
        super("SydApiException(code = " + String.format("%d", retCode) + ")");
        this.retCode = retCode;
        transMsg();
    }

	public SydApiException(String msg, int ret, Throwable e) {
		// The superclass message puts in the default text for a null msg but keeps an empty one as
		// is, while the msg field falls back to transMsg in both cases.
		super("SydApiException(code =" + String.format(" %d", ret) + " : " +
                "msg =" + (msg == null ? "未定义的错误" : msg) +
                ")", e);
		this.retCode = ret;
		if (msg == null || "".equals(msg))
		    transMsg();
		else
		    this.msg = msg;
	}

	public SydApiException(String msg, int ret) {
		super("SydApiException(code =" + String.format(" %d", ret) + " : " +
                        "msg =" + (msg == null ? "未定义的错误" : msg) +
                ")");
		this.retCode = ret;
        if (msg == null || "".equals(msg))
            transMsg();
        else
            this.msg = msg;
	}

	/**
	 * The first byte decides the parse: {0x33, 0x33} starts with an ASCII digit and goes to a2i,
	 * while {0x00, 0x21} goes to b2i. An empty array throws on b[0].
	 */
	public static SydApiException fromBin(byte[] b, String msg) {
        int code = 0;
        // ASCII digits are parsed as a decimal string, anything else as binary
        if (b == null || (b[0] < 0x30 || b[0] > 0x39))
            code = Util.b2i(b);
        else
            code = Util.a2i(b, 10);
		return new SydApiException(msg, code);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(SydApiException.class.getName()).append(" : ");
		// For example, retCode 32770 prints as "code = 32770 ( 0x8002 )". msg has no getter, so
		// this is its only reader in the class.
		sb.append("code = ").append(retCode).append(" ( 0x").append(Integer.toHexString(retCode)).append(" ) ");
        sb.append(" msg = ").append(msg);
		return sb.toString();
	}
}
