package gallador.welbera.main.script;

/**
 * Answers for ProtoOC.
 */
public class ScriptForOC extends Script {

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** The key after "keyHead", sized by that head. */
    public Integer Len() {
        return schemeLen("keyHead");
    }
}
