package gallador.welbera.main.script;

/**
 * Answers Proto6B: the certificate length and which of certificateSn / certificateDn is sent (as
 * ScriptFor6A decides them), the
 * length field before key, whether the tail separator is sent, and the sizes of the reply's oData,
 * lmk and orgCode.
 */
public class ScriptFor6B extends ScriptFor6A {
    public Object keyLen() {
        return reqLen("key");
    }

    /** The reply's oData is as long as its oDataLen says. */
    public Integer oDataLen() {
        return replyLen("oDataLen");
    }

    /** The reply's orgCode is as long as its orgCodeLen says. */
    @Override
    public Integer orgCodeLen() {
        return replyLen("orgCodeLen");
    }
}
