package gallador.welbera.main.script;

/**
 * Answers ProtoA8: whether the tail separator is sent, and the sizes of zmk and keyCheck in the
 * reply.
 */
public class ScriptForA8 extends Script {
    /** zmk is as long as its scheme letter (zmkHead) says. */
    public Integer Len() {
        return schemeLen("zmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }
}
