package com.welbera.proto;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The base of every command's codec: rend builds the request from a map with "header" and "data",
 * parse reads the reply from a buffer still in write mode.
 */
public abstract class ProtoOpt {

    public abstract ByteBuffer rend(Map<String, Object> params);

    public abstract Packet parse(ByteBuffer bb, Map<String, Object> params);

    /** Parses a reply whose reading needs nothing from the request. */
    public Packet parse(ByteBuffer bb) {
        return parse(bb, new HashMap<String, Object>());
    }
}
