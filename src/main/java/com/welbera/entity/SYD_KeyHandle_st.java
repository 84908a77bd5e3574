/*
 * Holds raw key bytes together with the count of bytes in use.
 */
package com.welbera.entity;

public class SYD_KeyHandle_st {
    private int iKeylen;

    private byte[] cKeyData;

    public SYD_KeyHandle_st() {
        // The array is 128 bytes, and iKeylen starts at 0, so the buffer holds no key until the
        // length is set.
        cKeyData = new byte[128];
    }

    public int getiKeylen() {
        return iKeylen;
    }

    public void setiKeylen(int iKeylen) {
        this.iKeylen = iKeylen;
    }

    public byte[] getcKeyData() {
        return cKeyData;
    }

    public void setcKeyData(byte[] cKeyData) {
        this.cKeyData = cKeyData;
    }
}
