package gallador.welbera.main.script;

/**
 * Answers Proto78: whether the padding byte (fillKey) and the private key are sent, the length
 * fields before privateKey and infoData, whether the tail separator is sent, and the size of the
 * data in the reply.
 */
public class ScriptFor78 extends Script {
    /** Only RSA (AlgorithmKey 0) takes a padding mode. */
    public Boolean fillKey() {
        return option("AlgorithmKey") == 0;
    }

    /** The private key and its length go out only when the request gives the key. */
    public Boolean useLocalKey() {
        return has("privateKey");
    }

    public Object privateKeyLen() {
        return reqLen("privateKey");
    }

    public Object dataLen() {
        return reqLen("infoData");
    }


    /** data is as long as the dataLen just read. */
    public Integer resDataLen() {
        return replyLen("dataLen");
    }
}
