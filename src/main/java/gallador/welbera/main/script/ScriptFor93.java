package gallador.welbera.main.script;

/**
 * Answers Proto93: the length fields before privateKey, publicKey and data1, and the size of sign
 * in the reply.
 */
public class ScriptFor93 extends Script {

    public Object privateKeyLen() {
        return reqLen("privateKey");
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }

    public Object dataLen() {
        return reqLen("data1");
    }

    /** sign is as long as the signLength just read. */
    public Integer getSignLen() {
        return replyLen("signLength");
    }
}
