package gallador.welbera.main.script;

/**
 * Answers ProtoS8: the private key fields or keyIndex by storage type and the input data length, as
 * for ProtoS5, and the size of info in the reply.
 */
public class ScriptForS8 extends ScriptForS5 {

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }
}
