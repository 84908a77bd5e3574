/*
 * Helpers that drain a ByteBuffer into an array, turn a number into a hex string for Util, and map
 * algorithm codes to small indexes.
 */
package com.welbera.util;

import com.welbera.proto.Util;

import java.nio.ByteBuffer;

public class MyUtil {
	
	public static byte[] bytebuffer2ByteArray(ByteBuffer buffer) {
		// The flip assumes the buffer is still being written to; the bytes before its current
		// position are the ones returned.
		buffer.flip();
		int len = buffer.limit() - buffer.position();
		byte[] bytes = new byte[len];

		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = buffer.get();
		}

		return bytes;
	}
	
	public static byte[] int2ReverseByteArray(int num) {

		String gId = "00" + num;
		// Only the last two decimal digits are kept, then "0000" is appended: 7 gives "070000" and
		// 123 gives "230000".
		gId = gId.substring(gId.length() - 2) + "0000";

		return Util.hexString2Bytes(gId);
	}

	/**
	 * 算法类型转换
	 * 
	 * @param alg
	 * @return
	 */
	public static int transAlg(int alg) {

		// Unknown codes return 0; codes 11, 12, 21 … 52 map to 1 through 10, and 0x65, 0x66, 0x6F,
		// 0x70 map to 11 through 14.
		int res = 0;

		switch (alg) {

		case 11:
			res = 1;
			break;
		case 12:
			res = 2;
			break;
		case 21:
			res = 3;
			break;
		case 22:
			res = 4;
			break;
		case 31:
			res = 5;
			break;
		case 32:
			res = 6;
			break;
		case 41:
			res = 7;
			break;
		case 42:
			res = 8;
			break;
		case 51:
			res = 9;
			break;
		case 52:
			res = 10;
			break;
		case 0x65:
			res = 11;
			break;
		case 0x66:
			res = 12;
			break;
		case 0x6F:
			res = 13;
			break;
		case 0x70:
			res = 14;
			break;
		default:
			break;
		}

		return res;
	}

}
