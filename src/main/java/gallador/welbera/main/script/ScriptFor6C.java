package gallador.welbera.main.script;

/**
 * Answers Proto6C: the certificate length and which of certificateSn / certificateDn is sent (as
 * ScriptFor6A decides them),
 * whether dataFlag is sent, the length field before inData, whether the tail separator is sent,
 * and the size of the reply's sign.
 */
public class ScriptFor6C extends ScriptFor6A {
    /** dataFlag goes out only when the request carries it. */
    public Boolean dataFlag() {
        return has("dataFlag");
    }

    public Object inDataLen() {
        return reqLen("inData");
    }

    /** The reply's sign is as long as its signLen says. */
    public Integer signLen() {
        return replyLen("signLen");
    }
}
