package com.welbera.proto.section;

import com.welbera.proto.PacketSection;

/**
 * A field of a message with its bytes and, where the Proto gives one, its format ("X" for a code
 * read as hex).
 */
public class SectionValue extends Section {
    private byte[] value;
    private String format;

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public Object toValue() {
        return new PacketSection(value, format);
    }
}
