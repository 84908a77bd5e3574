package gallador.welbera.main.script;

/**
 * Answers for ProtoMA.
 */
public class ScriptForMA extends Script {

    /** The MAC length the request asked for: MACLen option 0 gives 4, 1 gives 8, 2 gives 16. */
    public Integer retMacLen() {
        return option("MACLen") == 0 ? 4 : option("MACLen") == 2 ? 16 : 8;
    }
}
