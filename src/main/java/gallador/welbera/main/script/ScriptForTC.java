package gallador.welbera.main.script;

/**
 * Answers ProtoTC: whether the tail separator is sent.
 */
public class ScriptForTC extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }
}
