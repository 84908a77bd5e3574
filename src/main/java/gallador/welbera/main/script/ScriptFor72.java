package gallador.welbera.main.script;

/**
 * Answers Proto72: the length field before publicKey, whether the tail separator is sent, and the
 * sizes of key and lmk in the reply.
 */
public class ScriptFor72 extends Script {
    public Object publicKeyLen() {
        return reqLen("publicKey");
    }


    /** key is as long as the keyLen just read. */
    public Integer getKeyLen() {
        return replyLen("keyLen");
    }

    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }
}
