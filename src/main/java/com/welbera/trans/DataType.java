/*
 * Three format choices; only names and ordinals identify them, with no codes.
 */
package com.welbera.trans;

/**
 * 输入数据或输出数据格式,二进制数据|HEX字符串|文本字符串
 */
public enum DataType {
    BIN,
    HEX,
    TXT
}
