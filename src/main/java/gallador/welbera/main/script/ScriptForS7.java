package gallador.welbera.main.script;

/**
 * Answers ProtoS7: the public key fields or keyIndex by storage type and the input data length, as
 * for ProtoS6, and the size of cipher in the reply.
 */
public class ScriptForS7 extends ScriptForS6 {

    /** cipher is as long as the cipherLen just read. */
    public Integer getCipherLen() {
        return replyLen("cipherLen");
    }
}
