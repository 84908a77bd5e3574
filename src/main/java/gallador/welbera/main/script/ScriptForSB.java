package gallador.welbera.main.script;

/**
 * Answers ProtoSB: the lengths before key and seed, and the size of pHash in the reply.
 */
public class ScriptForSB extends Script {

    public Object keyLen() {
        return reqLen("key");
    }

    public Object getSeedLen() {
        return reqLen("seed");
    }

    /** pHash is as long as the pHashLen just read. */
    public Integer getPHashLen() {
        return replyLen("pHashLen");
    }
}
