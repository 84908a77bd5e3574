package gallador.welbera.main.script;

/**
 * Answers ProtoS7: the public key fields or keyIndex by storage type, the input data length, and
 * the size of cipher in the reply.
 */
public class ScriptForS7 extends Script {

    /** An external key (storage type 1) goes out with its length. */
    public Boolean publicKeyLen() {
        return external();
    }

    public Object getPublicKeyLen() {
        return reqLen("publicKey");
    }

    public Boolean publicKey() {
        return external();
    }

    /** An internal key (storage type 0) is named by its index. */
    public Boolean keyIndex() {
        return option("storageType") == 0;
    }

    public Object inputDataLen() {
        return reqLen("inputData");
    }

    /** cipher is as long as the cipherLen just read. */
    public Integer getCipherLen() {
        return replyLen("cipherLen");
    }

    private boolean external() {
        return option("storageType") == 1;
    }
}
