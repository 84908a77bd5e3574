/*
 * Holds the state for a key agreement: an index, a participant id with its used length, an SM2 key
 * pair and a key length.
 */
package com.welbera.entity;

public class SYD_AgreementHandle_st {
    private int index;
    private int idlength;
    private byte[] id;
    private ECCrefPublicKey_st pucPublicKey_sm2;
    private ECCrefPrivateKey_st pucPrivateKey_sm2;
    private int Key_len;

    public SYD_AgreementHandle_st() {
        // The id buffer starts at 256 bytes, the same value as SDFConstant.SYD_PARA_SPONSORID_MAX.
        // idlength, not the array size, tells how many bytes are meaningful. setId replaces the
        // array without changing idlength, so callers must keep the two consistent.
        id = new byte[256];
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIdlength() {
        return idlength;
    }

    public void setIdlength(int idlength) {
        this.idlength = idlength;
    }

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public ECCrefPublicKey_st getPucPublicKey_sm2() {
        return pucPublicKey_sm2;
    }

    public void setPucPublicKey_sm2(ECCrefPublicKey_st pucPublicKey_sm2) {
        this.pucPublicKey_sm2 = pucPublicKey_sm2;
    }

    public ECCrefPrivateKey_st getPucPrivateKey_sm2() {
        return pucPrivateKey_sm2;
    }

    public void setPucPrivateKey_sm2(ECCrefPrivateKey_st pucPrivateKey_sm2) {
        this.pucPrivateKey_sm2 = pucPrivateKey_sm2;
    }

    public int getKey_len() {
        return Key_len;
    }

    public void setKey_len(int key_len) {
        Key_len = key_len;
    }
}
