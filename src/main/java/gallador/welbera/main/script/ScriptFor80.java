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


    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
