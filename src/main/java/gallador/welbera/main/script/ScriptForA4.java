package gallador.welbera.main.script;

/**
 * Answers ProtoA4: whether the tail separator is sent, and the sizes of key and kcv in the reply.
 */
public class ScriptForA4 extends Script {
    /** key is as long as its scheme letter (keyHead) says. */
    public Integer Len() {
        return schemeLen("keyHead");
    }

    /** The check value is 16 bytes. */
    public Integer KCVLen() {
        return 16;
    }
}
