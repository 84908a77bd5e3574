package gallador.welbera.main.script;

/**
 * Answers Proto67: whether the alg byte is sent, whether the tail separator is sent, and the size
 * of the reply's info.
 */
public class ScriptFor67 extends Script {
    /** The alg byte goes out only when the request selects one of its options. */
    public Boolean useAlgorithmKey() {
        return option("alg") >= 0;
    }


    /** The reply's info is as long as the pin sent. */
    public Object pinLen() {
        return reqLen("pin");
    }
}
