package gallador.welbera.main.script;

/**
 * Answers ProtoYA: whether the tail separator is sent.
 */
public class ScriptForYA extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }
}
