package gallador.welbera.main.script;

/**
 * Answers Proto97: whether the tail separator is sent, and the size of signature in the reply.
 */
public class ScriptFor97 extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
