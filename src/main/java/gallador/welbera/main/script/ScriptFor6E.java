package gallador.welbera.main.script;

/**
 * Answers Proto6E: the length field before certificateDn, whether the tail separator is sent, and
 * the size of the reply's sn.
 */
public class ScriptFor6E extends Script {
    public Object dnLen() {
        return reqLen("certificateDn");
    }


    /** The reply's sn is as long as its snLen says. */
    public Integer snLength() {
        return replyLen("snLen");
    }
}
