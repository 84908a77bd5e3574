package com.welbera.proto.section;

/**
 * A named node of a parsed message: a value or a wrap of further nodes.
 */
public abstract class Section {
    private String en;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    /** The node as the client reads it: a PacketSection or a nested map. */
    public abstract Object toValue();
}
