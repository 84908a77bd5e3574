package gallador.welbera.main.script;

/**
 * Answers ProtoE1: the fields decide as for ProtoE0, but the length field before the reply's msg is
 * read as a decimal length.
 */
public class ScriptForE1 extends ScriptForE0 {

    /** msg is as long as the msgLen just read. */
    @Override
    public Integer getMsgLen() {
        return replyLen("msgLen");
    }
}
