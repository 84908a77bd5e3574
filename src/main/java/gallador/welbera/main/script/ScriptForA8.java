package gallador.welbera.main.script;

/**
 * Answers ProtoA8: whether the tail separator is sent, and the sizes of zmk and keyCheck in the
 * reply.
 */
public class ScriptForA8 extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** zmk is as long as its scheme letter (zmkHead) says. */
    public Integer Len() {
        return schemeLen("zmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }

    /** Key length by the scheme letter read before it: Z single, T/Y triple, else double length. */
    private int schemeLen(String head) {
        byte[] h = reply(head);
        int c = h == null || h.length == 0 ? 0 : h[0];
        switch (c) {
            case 'Z': return 16;
            case 'T': case 'Y': return 48;
            default: return 32;
        }
    }
}
