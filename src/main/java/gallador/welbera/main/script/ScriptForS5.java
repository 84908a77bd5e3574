package gallador.welbera.main.script;

/**
 * Answers ProtoS5: the private key fields or keyIndex by storage type, the input data length, and
 * the size of signData in the reply.
 */
public class ScriptForS5 extends Script {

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

    /** An internal key (storage type 0) is named by its index. */
    public Boolean keyIndex() {
        return option("storageType") == 0;
    }

    public Object inputDataLen() {
        return reqLen("inputData");
    }

    /** signData is as long as the signDataLen just read. */
    public Integer getSignDataLen() {
        return replyLen("signDataLen");
    }

    private boolean external() {
        return option("storageType") == 1;
    }
}
