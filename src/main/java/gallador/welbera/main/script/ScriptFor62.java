package gallador.welbera.main.script;

/**
 * Answers Proto62: whether the outputFormat byte is sent, the length field before infoData, and
 * whether the tail separator is sent.
 */
public class ScriptFor62 extends Script {
    /** The outputFormat byte goes out only when the request selects one of its options. */
    public Boolean useAlgorithmKey() {
        return option("outputFormat") >= 0;
    }

    public Object dataLen() {
        return reqLen("infoData");
    }
}
