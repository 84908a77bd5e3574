package gallador.welbera.main.script;

/**
 * Answers Proto92: whether the tail separator is sent, and the size of equipPk in the reply.
 */
public class ScriptFor92 extends Script {
    /** equipPk is as long as the equipPkLen just read. */
    public Integer resequipPkLen() {
        return replyLen("equipPkLen");
    }
}
