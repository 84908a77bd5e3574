package gallador.welbera.main.script;

import com.welbera.proto.section.Section;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.util.Map;

/**
 * What every ScriptForXX shares: the request map ($packet) and, while a reply is parsed, the fields
 * read so far ($final), with the look-ups the scripts answer from.
 */
public class Script {
    protected Map<String, Object> $packet;
    protected SectionWrap $final;

    public void set$packet(Map<String, Object> packet) {
        this.$packet = packet;
    }

    public void set$final(SectionWrap root) {
        this.$final = root;
    }

    /** The request's "data" value of this name, or null. */
    @SuppressWarnings("unchecked")
    protected Object req(String name) {
        Map<String, Object> data = $packet == null ? null : (Map<String, Object>) $packet.get("data");
        return data == null ? null : data.get(name);
    }

    /** Whether the request carries a value of this name. */
    protected boolean has(String name) {
        return req(name) != null;
    }

    /** The request's option index of this name ("name$option"), or -1 when none is given. */
    protected int option(String name) {
        Object o = req(name + "$option");
        return o instanceof Number ? ((Number) o).intValue() : -1;
    }

    /** The request value as the Proto writes it: byte[] as is, Integer as decimal digits, else its text. */
    protected static byte[] bytes(Object v) {
        if (v == null) return new byte[0];
        if (v instanceof byte[]) return (byte[]) v;
        if (v instanceof Character) return new byte[] {(byte) (((Character) v) & 0xFF)};
        if (v instanceof Byte) return new byte[] {(Byte) v};
        return v.toString().getBytes();
    }

    /** The length in bytes of the request value of this name (0 when absent). */
    protected int reqLen(String name) {
        return bytes(req(name)).length;
    }

    /** That length as two big-endian bytes, the form the signature commands' replies give theirs in. */
    protected byte[] reqLen2(String name) {
        int n = reqLen(name);
        return new byte[] {(byte) (n >> 8), (byte) n};
    }

    /** The bytes of the reply field of this name read so far, or null. */
    protected byte[] reply(String en) {
        Section s = $final == null ? null : $final.find(en);
        return s instanceof SectionValue ? ((SectionValue) s).getValue() : null;
    }

    /** Whether the reply field of this name has been read. */
    protected boolean replied(String en) {
        return reply(en) != null;
    }

    /** A reply length field: ASCII decimal digits as a number, other bytes as big-endian binary. */
    protected int replyLen(String en) {
        return num(reply(en));
    }

    /** ASCII decimal digits as a number, other bytes as a big-endian binary number; null gives 0. */
    protected static int num(byte[] b) {
        if (b == null || b.length == 0) return 0;
        boolean digits = true;
        for (byte x : b) digits &= x >= '0' && x <= '9';
        if (digits) return Integer.parseInt(new String(b));
        int v = 0;
        for (byte x : b) v = (v << 8) | (x & 0xFF);
        return v;
    }

    /** A key's length from the scheme letter of the reply field head read before it: Z single, T/Y triple, else double. */
    protected int schemeLen(String head) {
        byte[] h = reply(head);
        switch (h == null || h.length == 0 ? 0 : h[0]) {
            case 'Z': return 16;
            case 'T': case 'Y': return 48;
            default: return 32;
        }
    }

    /** Whether the tail separator goes with the message: only when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }
}
