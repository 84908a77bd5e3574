package gallador.welbera.main.script;

/**
 * Answers ProtoS4: whether keyIndex is sent, and the sizes of the keys in the reply.
 */
public class ScriptForS4 extends Script {

    /** A key stored inside (storage type 0) is named by its index. */
    public Boolean keyIndex() {
        return option("storageType") == 0;
    }

    /** publicKey is as long as the publicKeyLength just read. */
    public Integer getPubKeyLen() {
        return replyLen("publicKeyLength");
    }

    /** privateKey is as long as the privateKeyLength just read. */
    public Integer getPriKeyLen() {
        return replyLen("privateKeyLength");
    }
}
