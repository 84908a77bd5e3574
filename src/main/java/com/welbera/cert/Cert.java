/*
 * Holds a certificate's public key, set either as given bytes or decoded from length-prefixed hex
 * text inside a larger buffer.
 */
package com.welbera.cert;

import com.welbera.proto.Util;

public class Cert extends CertInfo {
    private byte[] pubKey;

    public byte[] getPubKey() {
        return pubKey;
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = pubKey;
    }

    public void setPubKey(byte[] pubKey, int offsize, int len){
        // The first two bytes at offsize are a big-endian length, so 0x01 0x00 gives 256 bytes of
        // hex text.
        int l = (0xff & pubKey[offsize]) * 256 + (0xff & pubKey[offsize + 1]);
        byte[] pk = new byte[l];
        System.arraycopy(pubKey, offsize + 2, pk, 0, l);
        this.pubKey = Util.hexString2Bytes(new String(pk));
    }
}
