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
}
