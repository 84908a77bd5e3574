package com.welbera.trans;
/**
 * 补位模式: 饥饿模式, 贪婪模式 (sent by ordinal)
 */
public enum FullMode {
    HUNGRY, GREEDY;
}
