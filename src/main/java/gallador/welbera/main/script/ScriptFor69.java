package gallador.welbera.main.script;

/**
 * Answers Proto69: whether the fillKey and EncryAlgorithm bytes are sent, whether a local private
 * key and its length go out, the length field before infoData, whether the tail separator is
 * sent, and the size of the reply's key.
 */
public class ScriptFor69 extends Script {
    /** The fillKey byte goes out only when the request selects one of its options. */
    public Boolean fillKey() {
        return option("fillKey") >= 0;
    }

    /** The private key and its length go out only when the request carries one. */
    public Boolean useLocalKey() {
        return has("privateKey");
    }

    public Object privateKeyLen() {
        return reqLen("privateKey");
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    /** The EncryAlgorithm1 byte goes out only when the request selects one of its options. */
    public Boolean useAlgorithmKey1() {
        return option("EncryAlgorithm1") >= 0;
    }

    /** The EncryAlgorithm2 byte goes out only when the request selects one of its options. */
    public Boolean useAlgorithmKey2() {
        return option("EncryAlgorithm2") >= 0;
    }


    /** The reply's key is as long as its keyLen says. */
    public Object getKeyLen() {
        return replyLen("keyLen");
    }
}
