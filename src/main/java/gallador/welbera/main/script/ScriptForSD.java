package gallador.welbera.main.script;

/**
 * Answers ProtoSD: keyIndex or the private key fields by storage type, the input data length, and
 * the size of keyCiphertext in the reply.
 */
public class ScriptForSD extends Script {

    /** An internal key (storage type 0) is named by its index. */
    public Boolean keyIndex() {
        return option("storageType") == 0;
    }

    /** An external key (storage type 1) goes out with its length. */
    public Boolean privateKeyLen() {
        return external();
    }

    public Object getPrivateKeyLen() {
        return reqLen("privateKey");
    }

    public Boolean privateKey() {
        return external();
    }

    public Object getInputDataLen() {
        return reqLen("inputData");
    }

    /** keyCiphertext is as long as the keyCiphertextLen just read. */
    public Integer getKeyCiphertextLen() {
        return replyLen("keyCiphertextLen");
    }

    private boolean external() {
        return option("storageType") == 1;
    }
}
