package com.welbera.proto;

import static org.junit.Assert.assertEquals;

import com.welbera.SydApiException;

import org.junit.Test;

public class ExceptionCodeTest {

    @Test
    public void deviceCodesAreReadAsDigitsOrBinary() {
        assertEquals(21, SydApiException.fromBin("21".getBytes(), null).getRetCode());
        assertEquals(0x8002, SydApiException.fromBin(new byte[] {(byte) 0x80, 0x02}, "").getRetCode());
        // a reply's error field: ASCII hex digits are the code in hex, as RetWrap lists them
        assertEquals(0x21, new PacketSection("21".getBytes(), "X").autoInt());
        assertEquals(0x2F, new PacketSection(new byte[] {0, 0x2F}, "X").autoInt());
    }
}
