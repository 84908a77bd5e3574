package gallador.welbera.main.script;

/**
 * Answers Proto0201: the length field before key in the request, and the size of the reply's
 * handler.
 */
public class ScriptFor0201 extends Script {

    public Object calcKeyLen() {
        return reqLen("key");
    }

    /** The handler is as long as the reply's handlerLen says. */
    public Object calcHandlerLen() {
        return replyLen("handlerLen");
    }
}
