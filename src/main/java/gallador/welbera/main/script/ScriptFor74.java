package gallador.welbera.main.script;

/**
 * Answers Proto74: which data fields are sent for the signature data type (hashData for a hash;
 * userId, publicKey and infoData with their lengths for original data), the private key and its
 * length, whether the tail separator is sent, and the size of the signature in the reply.
 */
public class ScriptFor74 extends Script {
    /** Signature data type 0 signs a hash. */
    public Boolean hashData() {
        return option("signatureDataType") == 0;
    }

    public Boolean userIdLength() {
        return rawData();
    }

    public Object userIdLen() {
        return reqLen("userId");
    }

    public Boolean userId() {
        return rawData();
    }

    public Boolean publicKeyLength() {
        return rawData();
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }

    public Boolean publicKey() {
        return rawData();
    }

    public Boolean dataLength() {
        return rawData();
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    public Boolean infoData() {
        return rawData();
    }

    /** The private key and its length go out only when the request gives the key. */
    public Boolean useLocalKey() {
        return has("privateKey");
    }

    public Object privateKeyLen() {
        return reqLen("privateKey");
    }


    /** signature is as long as the signatureLen just read. */
    public Integer signatureLen() {
        return replyLen("signatureLen");
    }

    /** Signature data type 1 signs the original data. */
    private boolean rawData() {
        return option("signatureDataType") == 1;
    }
}
