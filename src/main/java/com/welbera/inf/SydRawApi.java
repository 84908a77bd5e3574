/*
 * Sends raw requests, overloaded for String or byte-array payloads with matching return types.
 */
package com.welbera.inf;

public interface SydRawApi {

    /* string发送*/
    String send(String request);

    /* Base64编码发送*/
    byte[] send(byte[] request);

}
