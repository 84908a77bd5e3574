package gallador.welbera.main.script;

/**
 * Answers ProtoQX: the size of publicKey in the reply.
 */
public class ScriptForQX extends Script {

    /** publicKey is as long as the publicLen just read. */
    public Integer publicLen() {
        return replyLen("publicLen");
    }
}
