/*
 * Static byte-array helpers: find the first zero byte in a range, read a big-endian 4-byte
 * integer, and copy out a slice.
 */
package com.welbera.util;

public class DataUtil {

	public static int getIndex(byte[] data, int start, int end) {
		// Returns 0 when the range has no zero byte, which looks the same as a zero at index 0.
		int index = 0;

		for (int i = start; i < end; i++) {

			if (data[i] == 0x00) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int byteToInt4(byte[] data) {

		return byteToInt4(data, 0);
	}

	public static int byteToInt4(byte[] data, int start) {

		// Bytes {0,0,1,2} give 258; a first byte of 0x80 or more wraps the int negative.
		int b = (data[start]&0xff) * 0x1000000;

		int c = (data[start + 1]&0xff) * 0x10000;

		int d = (data[start + 2]&0xff) * 0x100;

		int e = data[start + 3]&0xff;

		return b + c + d + e;
	}

	public static byte[] catFromArr(byte[] data, int start, int len) {
		byte[] rData = new byte[len];
		System.arraycopy(data, start, rData, 0, len);
		return rData;
	}

}
