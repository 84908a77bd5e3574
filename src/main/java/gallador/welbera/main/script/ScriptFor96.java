package gallador.welbera.main.script;

/**
 * Answers Proto96: the sizes of keyCheck and info in the reply.
 */
public class ScriptFor96 extends Script {

    /** The check value is 16 bytes. */
    public Integer KCVLen() {
        return 16;
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }
}
