package gallador.welbera.main.script;

/**
 * Answers ProtoS6: the public key fields or keyIndex by storage type, the original data length and
 * the input data length.
 */
public class ScriptForS6 extends Script {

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

    public Object getOrgDataLen() {
        return reqLen("orgData");
    }

    public Object inputDataLen() {
        return reqLen("inputData");
    }

    private boolean external() {
        return option("storageType") == 1;
    }
}
