/*
 * Carries a hash operation's context and pending message bytes, each with a separate used length,
 * plus a mode value.
 */
package com.welbera.entity;

public class SYD_HashCtx_st {

    private byte[] hashContext;
    private int hashContextLen;
    private byte[] hashMessage;
    private int  hashMessageLen;
    private int  hashmode;

    /**
     * Both buffers start at 2048 bytes, and both lengths start at 0. The setters swap arrays
     * without touching the lengths, so a caller that replaces a buffer must also set its length.
     */
    public SYD_HashCtx_st(){
        hashContext = new byte[2048];
        hashMessage = new byte[2048];

    }

    public byte[] getHashContext() {
        return hashContext;
    }

    public void setHashContext(byte[] hashContext) {
        this.hashContext = hashContext;
    }

    public int getHashContextLen() {
        return hashContextLen;
    }

    public void setHashContextLen(int hashContextLen) {
        this.hashContextLen = hashContextLen;
    }

    public byte[] getHashMessage() {
        return hashMessage;
    }

    public void setHashMessage(byte[] hashMessage) {
        this.hashMessage = hashMessage;
    }

    public int getHashMessageLen() {
        return hashMessageLen;
    }

    public void setHashMessageLen(int hashMessageLen) {
        this.hashMessageLen = hashMessageLen;
    }

    public int getHashmode() {
        return hashmode;
    }

    public void setHashmode(int hashmode) {
        this.hashmode = hashmode;
    }
}
