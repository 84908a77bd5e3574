package gallador.welbera.main.script;

/**
 * Answers for ProtoJG.
 */
public class ScriptForJG extends Script {

    /** The source algorithm byte goes out when the request picks an sca option. */
    public Boolean sca() {
        return option("sca") >= 0;
    }

    /** The destination algorithm byte goes out when the request picks a dca option. */
    public Boolean dca() {
        return option("dca") >= 0;
    }

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** The PIN block is 32 characters under SM4 (dca option 1), else 16 (3DES). */
    public Integer dcaLen() {
        return option("dca") == 1 ? 32 : 16;
    }
}
