package gallador.welbera.main.script;

/**
 * Answers Proto7B: which data fields are sent for the signature data type (hashData for a hash,
 * infoData and its length for original data), the private key and its length, whether the tail
 * separator is sent, and the size of the signature in the reply.
 */
public class ScriptFor7B extends Script {
    /** Signature data type 0 signs a hash. */
    public Boolean hashData() {
        return option("signatureDataType") == 0;
    }

    /** Signature data type 1 signs the original data. */
    public Boolean dataLength() {
        return option("signatureDataType") == 1;
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    public Boolean infoData() {
        return option("signatureDataType") == 1;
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
}
