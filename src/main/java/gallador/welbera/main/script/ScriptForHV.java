package gallador.welbera.main.script;

/**
 * Answers for ProtoHV.
 */
public class ScriptForHV extends Script {

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }
}
