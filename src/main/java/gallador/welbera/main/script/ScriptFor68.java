package gallador.welbera.main.script;

/**
 * Answers Proto68: the length fields before infoData and publicKey, whether the fillKey and
 * EncryAlgorithm bytes and the tail separator are sent, and the size of the reply's key.
 */
public class ScriptFor68 extends Script {
    public Object infoDataLen() {
        return reqLen("infoData");
    }

    /** The fillKey byte goes out only when the request selects one of its options. */
    public Boolean fillKey() {
        return option("fillKey") >= 0;
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }

    /** The EncryAlgorithm1 byte goes out only when the request selects one of its options. */
    public Boolean EncryAlgorithm1() {
        return option("EncryAlgorithm1") >= 0;
    }

    /** The EncryAlgorithm2 byte goes out only when the request selects one of its options. */
    public Boolean EncryAlgorithm2() {
        return option("EncryAlgorithm2") >= 0;
    }


    /** The reply's key is as long as its keyLen says. */
    public Integer getKeyLen() {
        return replyLen("keyLen");
    }
}
