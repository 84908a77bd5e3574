package gallador.welbera.main.script;

/**
 * Answers ProtoY0: whether the vector and its length are sent, as ScriptForQ1 decides them, and the
 * length before infoData, at which size the reply's cipherData is read too.
 */
public class ScriptForY0 extends ScriptForQ1 {
    /** The length of infoData; the reply's cipherData is read at the same size. */
    @Override
    public Integer dataLen() {
        return reqLen("infoData");
    }
}
