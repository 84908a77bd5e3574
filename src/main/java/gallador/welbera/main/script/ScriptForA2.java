package gallador.welbera.main.script;

/**
 * Answers ProtoA2: whether the tail separator is sent, and the size of key in the reply.
 */
public class ScriptForA2 extends Script {
    /** key is as long as its scheme letter (keyHead) says. */
    public Integer Len() {
        return schemeLen("keyHead");
    }
}
