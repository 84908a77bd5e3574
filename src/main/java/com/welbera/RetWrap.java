/*
 * A string-keyed HashMap that carries the named results of server calls, which callers read by key
 * and cast, such as "msg_all" and "iv" in SYMEnDeLongData or "filterData" and "hash" in DaToSHCA.
 * Its static transMsg turns a numeric return code into a Chinese message text. The map adds no
 * behaviour of its own, so a key the server did not fill simply yields null from get.
 */
package com.welbera;

import java.util.HashMap;

public class RetWrap extends HashMap<String, Object> {
	/**
	 * Picks the text through a plain switch with no state, so it needs no instance. Codes are
	 * written in hex here, so 0x8002 is 32770. SydApiException.transMsg keeps its own decimal
	 * table, and some codes get other text there: 32774 (0x8006) is a certificate format error
	 * here but an input format error there.
	 */
	public static String transMsg(int retCode) {
		String msg;
		switch (retCode) {
			case 0x0002:
				msg = "签名验证错误 ";
				break;
			case 0x0004:
				msg = "DER 编码格式错误(公钥) ";
				break;
			case 0x0013:
				msg = "数据解密错(C3) ";
				break;
			case 0x0015:
				msg = "输入的数据格式错误 ";
				break;
			case 0x0021:
				msg = "检索的数据或密钥不存在 ";
				break;
			// Codes -1, -2 and -3 fall through to one shared network-error message.
			case -3:
			case -2:
			case -1:
				msg = "网络错误";
				break;
			case -4:
				msg = "返回包的序列号有误";
				break;
			case -5:
				msg = "返回包的命令码有误";
				break;
			case -6:
				msg = "输出缓冲区预留太小";
				break;
			case -26:
				msg = "用户标识超长(应该<=16) ";
				break;
			case -27:
				msg = "数据类型不合法 ";
				break;
			case -25:
				msg = "输入的 HASH 值长度应该为 32 个字节";
				break;
			case 0x6001:
				msg = "查询类型错误";
				break;
			case 0x6002:
				msg = "查询格式错误";
				break;
			case 0x6003:
				msg = "数据不合法";
				break;
			case 0x6004:
				msg = "系统的口令错误";
				break;
			case 0x6005:
				msg = "文件在设备后端读写失败";
				break;
			case 0x6006:
				msg = "ERROR_HANDLE_NULL";
				break;
			case 0x6009:
				msg = "升级文件格式有误，请核对后再操作";
				break;
			case 0x6010:
				msg = "命令执行过程中出现系统错误";
				break;
			case 0x6011:
				msg = "本功能升级已经结束，不用重复操作";
				break;
			case 0x6012:
				msg = "数据不合法或格式不正确";
				break;
			case 0x6013:
				msg = "中心标识未设，请先设置中心标识";
				break;
			case 0x6014:
				msg = "加密密钥不存在";
				break;
			case 0x6015:
				msg = "密钥应用超过10个(密钥必须索引0－9）";
				break;
			case 0x6016:
				msg = "行标识没有设置";
				break;
			case 0x7001:
				msg = "随机数的时效已过";
				break;
			case 0x7002:
				msg = "登录超时";
				break;
			case 0x7003:
				msg = "登录口令错";
				break;
			case 0x7005:
				msg = "操作功能非法使用";
				break;
			case 0x7006:
				msg = "系统已签退，请重新登录";
				break;
			case 0x7007:
				msg = "操作权限限制";
				break;
			case 0x7008:
				msg = "随机数据长度超过系统的要求";
				break;
			case 0x7009:
				msg = "此操作员不存在";
				break;
			case 0x7010:
				msg = "此操作员已经存在";
				break;
			case 0x7011:
				msg = "该IP是本地IP，不能进行分发";
				break;
			case 0x8001:
				msg = "签名出错，请核对索引号";
				break;
			case 0x8002:
				msg = "签名验证错误(P7) ";
				break;
			case 0x8004:
				msg = "证书过期";
				break;
			case 0x8005:
				msg = "该证书发行者不可信";
				break;
			case 0x8006:
				msg = "证书格式错";
				break;
			case 0x8007:
				msg = "机构ID不合法";
				break;
			case 0x8008:
				msg = "此证书属于根证书，不在用户证书管理范围";
				break;
			case 0x8009:
				msg = "产生证书请求出错";
				break;
			case 0x8010:
				msg = "该证书已被废弃";
				break;
			case 0x8074:
				msg = "证书或签名数据的格式错 ";
				break;
			case 0x9001:
				msg = "不支持的命令";
				break;
			case 0x9002:
				msg = "数据库操作错误";
				break;
			case 0x9003:
				msg = "数据记录已经存在";
				break;
			case 0x9004:
				msg = "DN 所指向的实体不存在 ";
				break;
			case 0x9005:
				msg = "加密卡错误";
				break;
			case 0x9006:
				msg = "系统错误(加密数据)";
				break;
			case 0x9007:
				msg = "CRL文件中包含的废除证书太多(系统限制200个)";
				break;
			case 0x9008:
				msg = "用户证书不在此废除的证书之列";
				break;
			case 0x900A:
				msg = "IC卡错误";
				break;
			case 0x900B:
				msg = "IC卡口令验证错误，请重新连接";
				break;
			case 0x900C:
				msg = "IC卡编号错误，请重新连接";
				break;
			case 0x900D:
				msg = "IC卡角色错误，请重新连接";
				break;
			case 0x900E:
				msg = "IC卡初始化错误，请重新插入";
				break;
			case 0x900F:
				msg = "IC卡已初始化";
				break;
			case 0x9010:
				msg = "不是空白卡";
				break;
			case 0x9011:
				msg = "IC卡未初始化";
				break;
			// Any code not listed, including 0, gets the undefined-error text, so the result is
			// never null.
			default:
				msg = "未定义的错误";
		}
		return msg;
	}
}
