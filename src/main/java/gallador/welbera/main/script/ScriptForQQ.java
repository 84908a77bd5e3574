package gallador.welbera.main.script;

/**
 * Answers ProtoQQ: the size of publicKey in the reply.
 */
public class ScriptForQQ extends Script {

    /** publicKey is as long as the publicLen just read. */
    public Integer publicLen() {
        return replyLen("publicLen");
    }
}
