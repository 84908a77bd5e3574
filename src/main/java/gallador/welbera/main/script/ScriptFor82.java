package gallador.welbera.main.script;

/**
 * Answers Proto82: the length fields before key, contextInfo and infoData, and the size of the
 * HMAC in the reply.
 */
public class ScriptFor82 extends Script {

    public Object keyLen() {
        return reqLen("key");
    }

    public Object contextInfoLen() {
        return reqLen("contextInfo");
    }

    public Object infoDataLen() {
        return reqLen("infoData");
    }

    /** The HMAC is as long as the HMAC_LEN just read. */
    public Integer retHMACLen() {
        return replyLen("HMAC_LEN");
    }
}
