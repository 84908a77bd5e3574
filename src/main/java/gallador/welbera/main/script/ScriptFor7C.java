package gallador.welbera.main.script;

/**
 * Answers Proto7C: the length fields before signature, infoData and publicKey, which data fields
 * are sent for the signature data type (hashData for a hash, infoData and its length for original
 * data), and whether the tail separator is sent.
 */
public class ScriptFor7C extends Script {
    public Object signatureLen() {
        return reqLen("signature");
    }

    /** Signature data type 0 verifies a hash. */
    public Boolean hashData() {
        return option("signatureDataType") == 0;
    }

    /** Signature data type 1 verifies the original data. */
    public Boolean dataLength() {
        return option("signatureDataType") == 1;
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    public Boolean infoData() {
        return option("signatureDataType") == 1;
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }
}
