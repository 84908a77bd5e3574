package gallador.welbera.main.script;

/**
 * Answers Proto75: the length fields before signature and publicKey, which data fields are sent
 * for the signature data type (hashData for a hash; userId and infoData with their lengths for
 * original data), and whether the tail separator is sent.
 */
public class ScriptFor75 extends Script {
    public Object signatureLen() {
        return reqLen("signature");
    }

    /** Signature data type 0 verifies a hash. */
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

    public Boolean dataLength() {
        return rawData();
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    public Boolean infoData() {
        return rawData();
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }


    /** Signature data type 1 verifies the original data. */
    private boolean rawData() {
        return option("signatureDataType") == 1;
    }
}
