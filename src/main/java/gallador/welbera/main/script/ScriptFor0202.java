package gallador.welbera.main.script;

/**
 * Answers Proto0202: the length fields before handler and data1 in the request, and the size of
 * the reply's handler.
 */
public class ScriptFor0202 extends Script {

    public Object calcInHandlerLen() {
        return reqLen("handler");
    }

    public Object calcDataLen() {
        return reqLen("data1");
    }

    /** The reply's handler is as long as its handlerLen says. */
    public Object calcHandlerLen() {
        return replyLen("handlerLen");
    }
}
