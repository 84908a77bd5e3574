/*
 * Encrypt and decrypt choices paired per symmetric cipher; the constants carry no codes.
 */
package com.welbera.trans;

public enum  AlgorithmType {
    ENCRYPT_DES,
    DECRYPT_DES,
    ENCRYPT_AES,
    DECRYPT_AES,
    ENCRYPT_SSF33,
    DECRYPT_SSF33,
    ENCRYPT_SM1,
    DECRYPT_SM1,
    ENCRYPT_SM4,
    DECRYPT_SM4,
    ENCRYPT_IDEA,
    DECRYPT_IDEA,
    ENCRYPT_AES256,
    DECRYPT_AES256;
}
