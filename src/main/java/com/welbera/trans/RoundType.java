/*
 * Cipher modes, with DO_NOT_USE first; the constants carry no codes.
 */
package com.welbera.trans;

/**
 * 加密方式
 */
public enum RoundType {
    DO_NOT_USE, ECB, CBC, CFB, OFB;
}
