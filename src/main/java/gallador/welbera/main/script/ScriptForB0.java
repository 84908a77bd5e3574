package gallador.welbera.main.script;

/**
 * Answers ProtoB0: whether the tail separator is sent, and the size of lmk in the reply.
 */
public class ScriptForB0 extends Script {
    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer Len() {
        return schemeLen("lmkHead");
    }
}
