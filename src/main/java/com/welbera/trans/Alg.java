/*
 * Maps each algorithm to a display name and a numeric code, running from 0x00 for DES up to 0x09
 * for RSA.
 */
package com.welbera.trans;

public enum Alg {
    DES("DES", 0x00),
    DES3("DES3", 0x01),
    AES("AES", 0x02),
    AES256("AES256", 0x03),
    SSF33("SSF33", 0x04),
    SM1("SM1", 0x05),
    SM2("SM2", 0x06),
    SM3("SM3", 0x07),
    SM4("SM4", 0x08),
    RSA("RSA", 0x09),
    ;
    private String name;
    private int value;

    Alg(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
