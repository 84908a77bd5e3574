package gallador.welbera.main.script;

/**
 * Answers Proto0203: the length field before handler in the request, and the size of the reply's
 * data.
 */
public class ScriptFor0203 extends Script {

    public Object calcHandlerLen() {
        return reqLen("handler");
    }

    /** The reply's data is as long as its dataLen says. */
    public Object calcDataLen() {
        return replyLen("dataLen");
    }
}
