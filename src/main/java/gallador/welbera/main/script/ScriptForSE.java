package gallador.welbera.main.script;

/**
 * Answers ProtoSE: the key length, the iv, the input data length, and the size of keyCiphertext in
 * the reply.
 */
public class ScriptForSE extends Script {

    public Object keyLen() {
        return reqLen("key");
    }

    /** The iv goes out only when one is given. */
    public Boolean useCbc() {
        return has("iv");
    }

    public Object getInputDataLen() {
        return reqLen("inputData");
    }

    /** keyCiphertext is as long as the keyCiphertextLen just read. */
    public Integer getKeyCiphertextLen() {
        return replyLen("keyCiphertextLen");
    }
}
