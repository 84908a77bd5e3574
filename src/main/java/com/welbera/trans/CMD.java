/*
 * Command codes held as text; getValue wraps new bytes on every call, so "E0" gives two bytes.
 */
package com.welbera.trans;

import java.nio.ByteBuffer;

public enum CMD {
    ENCRYPTION_DECRYPTION("E0"),
    
    ;
    private String value;
    
    
    public ByteBuffer getValue() {
        return ByteBuffer.wrap(value.getBytes());
    }

    CMD(String value) {
        this.value = value;
    }
}
