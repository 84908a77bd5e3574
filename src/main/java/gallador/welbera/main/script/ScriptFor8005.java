package gallador.welbera.main.script;

/**
 * Answers Proto8005: whether hash, the data length and infoData are sent, the data length, and the
 * size of the signature in the reply.
 */
public class ScriptFor8005 extends Script {

    /** hash goes out when the request gives one. */
    public Boolean hash() {
        return has("hash");
    }

    /** The data length goes out with infoData. */
    public Boolean dataLen() {
        return has("infoData");
    }

    public Object dataLength() {
        return reqLen("infoData");
    }

    public Boolean infoData() {
        return has("infoData");
    }

    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }
}
