package gallador.welbera.main.script;

/**
 * Answers ProtoSD: keyIndex or the private key fields by storage type, as ScriptForS5 decides them,
 * the input data length, and the size of keyCiphertext in the reply.
 */
public class ScriptForSD extends ScriptForS5 {

    public Object getInputDataLen() {
        return reqLen("inputData");
    }

    /** keyCiphertext is as long as the keyCiphertextLen just read. */
    public Integer getKeyCiphertextLen() {
        return replyLen("keyCiphertextLen");
    }
}
