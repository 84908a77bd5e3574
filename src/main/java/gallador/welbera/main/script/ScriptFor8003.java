package gallador.welbera.main.script;

/**
 * Answers Proto8003: the length field before signData and the size of the signature in the reply.
 */
public class ScriptFor8003 extends Script {

    public Object dataLen() {
        return reqLen2("signData");
    }

    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
