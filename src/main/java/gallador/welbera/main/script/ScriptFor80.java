package gallador.welbera.main.script;

/**
 * Answers Proto80: the length fields before certificateNo and infoData, whether the tail separator
 * is sent, and the size of the signature in the reply.
 */
public class ScriptFor80 extends Script {

    public Object certificateNoLength() {
        return reqLen("certificateNo");
    }

    public Object dataLength() {
        return reqLen("infoData");
    }

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
