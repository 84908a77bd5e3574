package gallador.welbera.main.script;

/**
 * Answers Proto8026: the length fields before certificateNo and infoData, whether hash, the data
 * length, infoData and the tail separator are sent, and the size of the signature in the reply.
 */
public class ScriptFor8026 extends Script {
    public Object certificateNoLength() {
        return reqLen("certificateNo");
    }

    /** hash goes out when the request gives one. */
    public Boolean hash() {
        return has("hash");
    }

    /** The data length goes out with infoData. */
    public Boolean dataLength() {
        return has("infoData");
    }

    public Object dataLen() {
        return reqLen2("infoData");
    }

    public Boolean infoData() {
        return has("infoData");
    }


    /** signature is as long as the signatureLen just read. */
    public Integer resSignatureLen() {
        return replyLen("signatureLen");
    }
}
