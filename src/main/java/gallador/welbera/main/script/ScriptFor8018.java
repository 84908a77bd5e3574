package gallador.welbera.main.script;

/**
 * Answers Proto8018: the length field before infoData and the size of the signature in the reply.
 */
public class ScriptFor8018 extends Script {

    public Object dataLength() {
        return reqLen2("infoData");
    }

    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
