package com.welbera.proto;

import java.util.Map;

/**
 * A reply read by a Proto.
 */
public class Packet {
    private final Protocol protocol;

    public Packet(Protocol protocol) {
        this.protocol = protocol;
    }

    /** Each field as a PacketSection and each group as a nested map, keyed by its name. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> toMap() {
        return (Map<String, Object>) protocol.getRoot().toValue();
    }
}
