/*
 * Three padding modes; the constants carry no codes or other data.
 */
package com.welbera.trans;

/**
 * 指定补位与去补位方式
 */
public enum FullEndType {
    WITH_END, AUTO_END, PKCS5_PKCS7;
}
