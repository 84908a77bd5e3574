package gallador.welbera.main.script;

/**
 * Answers ProtoQP: the size of privateKey in the reply.
 */
public class ScriptForQP extends Script {

    /** privateKey is as long as the privateLen just read. */
    public Integer privateLen() {
        return replyLen("privateLen");
    }
}
