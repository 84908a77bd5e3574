package gallador.welbera.main.script;

/**
 * Answers ProtoE2: whether index, startTime, endTime and the tail separator are sent, and the
 * sizes of privateKey and publicKey in the reply.
 */
public class ScriptForE2 extends Script {
    public Boolean index() {
        return has("index");
    }

    public Boolean startTime() {
        return has("startTime");
    }

    public Boolean endTime() {
        return has("endTime");
    }


    /** privateKey is as long as the privateKeyLength just read. */
    public Integer getPriKeyLen() {
        return replyLen("privateKeyLength");
    }

    /** publicKey is as long as the publicKeyLength just read. */
    public Integer getPubKeyLen() {
        return replyLen("publicKeyLength");
    }
}
