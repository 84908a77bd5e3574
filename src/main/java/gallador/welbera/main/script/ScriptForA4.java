package gallador.welbera.main.script;

/**
 * Answers ProtoA4: whether the tail separator is sent, and the sizes of key and kcv in the reply.
 */
public class ScriptForA4 extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** key is as long as its scheme letter (keyHead) says. */
    public Integer Len() {
        return schemeLen("keyHead");
    }

    /** The check value is 16 bytes. */
    public Integer KCVLen() {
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
