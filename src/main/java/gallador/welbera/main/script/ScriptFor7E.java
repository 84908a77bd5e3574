package gallador.welbera.main.script;

/**
 * Answers Proto7E: the length field before DN, whether the tail separator is sent, and the size of
 * the public key in the reply.
 */
public class ScriptFor7E extends Script {
    public Object DNLen() {
        return reqLen("DN");
    }


    /** publicKey is as long as the publicKeyLen just read. */
    public Integer publicKeyLen() {
        return replyLen("publicKeyLen");
    }
}
