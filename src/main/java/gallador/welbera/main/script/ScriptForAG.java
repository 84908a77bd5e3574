package gallador.welbera.main.script;

/**
 * Answers ProtoAG: whether separator and the tail separator are sent, and the sizes of tmkTak and
 * keyCheck in the reply.
 */
public class ScriptForAG extends Script {

    /** separator goes out when the request gives one. */
    public Boolean separator() {
        return has("separator");
    }

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** tmkTak is as long as its scheme letter (tmkTakHead) says. */
    public Integer lmkLen() {
        return schemeLen("tmkTakHead");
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
