package gallador.welbera.main.script;

/**
 * Answers Proto97: whether the tail separator is sent, and the size of signature in the reply.
 */
public class ScriptFor97 extends Script {
    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
