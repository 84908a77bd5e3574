package gallador.welbera.main.script;

/**
 * Answers Proto99: the length field before certiContent, whether the tail separator is sent, and
 * the size of authenCode in the reply.
 */
public class ScriptFor99 extends Script {
    public Object certiContentLen() {
        return reqLen("certiContent");
    }


    /** authenCode is as long as the authenCodeLen just read. */
    public Integer authenCodeLen() {
        return replyLen("authenCodeLen");
    }
}
