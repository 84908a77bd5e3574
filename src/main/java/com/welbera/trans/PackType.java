/*
 * Four markers for a packet's place in a split transfer.
 */
package com.welbera.trans;

//加密机分包参数
public enum PackType {
    ONLY,
    HEAD,
    MIDDLE,
    TAIL;
}
