package gallador.welbera.main.script;

/**
 * Answers Proto64: whether the alg byte is sent, the length field before infoData, whether the
 * tail separator is sent, and the size of the reply's info.
 */
public class ScriptFor64 extends Script {
    /** The alg byte goes out only when the request selects one of its options. */
    public Boolean useAlgorithmKey() {
        return option("alg") >= 0;
    }

    public Object dataLen() {
        return reqLen("infoData");
    }


    /** The reply's info is as long as its infoLen says. */
    public Object infoLen() {
        return replyLen("infoLen");
    }
}
