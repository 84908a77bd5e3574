/*
 * Four block chaining modes, whose ordinals run from 0 for ECB to 3 for OFB.
 */
package com.welbera.trans;
/**
 * 分组模式
 */
public enum RoundMode {
    ECB, CBC, CFB, OFB;
}
