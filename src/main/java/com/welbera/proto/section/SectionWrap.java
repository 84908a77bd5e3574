package com.welbera.proto.section;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of fields, such as the root of a message or its "data" part, in the order they were read.
 */
public class SectionWrap extends Section {
    private final List<Section> children = new ArrayList<Section>();

    public void add(Section s) {
        children.add(s);
    }

    /** The value fields directly in this group, by name. */
    public Map<String, SectionValue> getChilds() {
        Map<String, SectionValue> m = new LinkedHashMap<String, SectionValue>();
        for (Section s : children) {
            if (s instanceof SectionValue) m.put(s.getEn(), (SectionValue) s);
        }
        return m;
    }

    /** The first node of this name, searched through nested wraps; null when there is none. */
    public Section find(String en) {
        for (Section s : children) {
            if (en.equals(s.getEn())) return s;
            if (s instanceof SectionWrap) {
                Section f = ((SectionWrap) s).find(en);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Override
    public Object toValue() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Section s : children) {
            m.put(s.getEn(), s.toValue());
        }
        return m;
    }
}
