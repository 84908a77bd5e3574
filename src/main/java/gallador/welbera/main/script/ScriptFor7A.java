package gallador.welbera.main.script;

/**
 * Answers Proto7A: whether the padding byte (fillKey) is sent, the length fields before publicKey
 * and infoData, and the size of the cipher data in the reply.
 */
public class ScriptFor7A extends Script {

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
