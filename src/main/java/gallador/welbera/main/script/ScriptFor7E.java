package gallador.welbera.main.script;

/**
 * Answers Proto7E: the length field before DN, whether the tail separator is sent, and the size of
 * the public key in the reply.
 */
public class ScriptFor7E extends Script {

    public Object DNLen() {
        return reqLen("DN");
    }

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** publicKey is as long as the publicKeyLen just read. */
    public Integer publicKeyLen() {
        return replyLen("publicKeyLen");
    }
}
