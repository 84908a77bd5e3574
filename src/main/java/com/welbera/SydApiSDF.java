/*
 * Declares a client contract whose connect variants, one with a timeout, return the client itself,
 * plus disconnect, status and raw byte exchange.
 */
package com.welbera;

import com.welbera.entity.DeviceInfo;

public interface SydApiSDF {
    SydApiSDF connect(String ip, int port, String p, int loginType);

    SydApiSDF connect(String ip, int port, String p, int loginType, int timeOut);

    int disconnect();

    DeviceInfo getStatus();

    byte[] directBytes(byte[] in);
}
