package gallador.welbera.main.script;

/**
 * Answers ProtoAA: whether the tail separator is sent, and the sizes of lmk and keyCheck in the
 * reply.
 */
public class ScriptForAA extends Script {
    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }
}
