package gallador.welbera.main.script;

/**
 * Answers Proto8016: the length field before cert and the size of certInfo in the reply.
 */
public class ScriptFor8016 extends Script {

    public Object certificateLen() {
        return reqLen("cert");
    }

    /** certInfo is as long as the certInfoLen just read. */
    public Integer certInfoLen() {
        return replyLen("certInfoLen");
    }
}
