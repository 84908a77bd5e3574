package gallador.welbera.main.script;

/**
 * Answers for ProtoHI.
 */
public class ScriptForHI extends Script {

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }
}
