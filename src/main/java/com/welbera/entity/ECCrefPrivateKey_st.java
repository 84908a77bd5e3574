package com.welbera.entity;

import com.welbera.constant.SDFConstant;

/**
 * An SM2 private key: its size in bits and the secret K.
 */
public class ECCrefPrivateKey_st {
    private int bits;
    private byte[] K = new byte[SDFConstant._ECCref_MAX_LEN];
}
