package gallador.welbera.main.script;

/**
 * Answers Proto61: whether the tail separator is sent.
 */
public class ScriptFor61 extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }
}
