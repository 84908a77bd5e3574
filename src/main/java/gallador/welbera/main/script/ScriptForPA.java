package gallador.welbera.main.script;

/**
 * Answers ProtoPA: whether the tail separator is sent.
 */
public class ScriptForPA extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }
}
