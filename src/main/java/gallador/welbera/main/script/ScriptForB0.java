package gallador.welbera.main.script;

/**
 * Answers ProtoB0: whether the tail separator is sent, and the size of lmk in the reply.
 */
public class ScriptForB0 extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer Len() {
        return schemeLen("lmkHead");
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
