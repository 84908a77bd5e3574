package com.welbera.entity;

import com.welbera.constant.SDFConstant;

/**
 * An SM2 public key: its size in bits and the x and y coordinates.
 */
public class ECCrefPublicKey_st {
    private int bits;
    private byte[] x = new byte[SDFConstant._ECCref_MAX_LEN];
    private byte[] y = new byte[SDFConstant._ECCref_MAX_LEN];
}
