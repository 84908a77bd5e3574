package gallador.welbera.main.script;

/**
 * Answers Proto77: whether the padding byte (fillKey) is sent, the length fields before publicKey
 * and infoData, and the size of the cipher data in the reply.
 */
public class ScriptFor77 extends Script {

    /** Only RSA (AlgorithmKey 0) takes a padding mode. */
    public Boolean fillKey() {
        return option("AlgorithmKey") == 0;
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    /** cipherData is as long as the dataLen just read. */
    public Integer cipherLen() {
        return replyLen("dataLen");
    }
}
