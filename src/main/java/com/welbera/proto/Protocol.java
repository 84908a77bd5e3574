package com.welbera.proto;

import com.welbera.proto.section.SectionWrap;

/**
 * A parsed message: its name, version and description where known, and the tree of its fields.
 */
public class Protocol {
    private final String name;
    private final String version;
    private final String command;
    private final SectionWrap root;
    private final String desc;

    public Protocol(String name, String version, String command, SectionWrap root, String desc) {
        this.name = name;
        this.version = version;
        this.command = command;
        this.root = root;
        this.desc = desc;
    }

    public SectionWrap getRoot() {
        return root;
    }
}
