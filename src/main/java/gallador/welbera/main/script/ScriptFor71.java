package gallador.welbera.main.script;

/**
 * Answers Proto71: the length field before publicKey, whether the tail separator is sent, and the
 * size of the key in the reply.
 */
public class ScriptFor71 extends Script {
    public Object publicKeyLen() {
        return reqLen("publicKey");
    }


    /** key is as long as the keyLength just read. */
    public Integer getKeyLen() {
        return replyLen("keyLength");
    }
}
