package gallador.welbera.main.script;

/**
 * Answers Proto75: which data fields are sent for the signature data type (hashData for a hash;
 * userId and infoData with their lengths for original data) and the length before publicKey, as
 * ScriptFor74 decides them, and the length field before the signature sent.
 */
public class ScriptFor75 extends ScriptFor74 {

    /** The signature goes out after its length. */
    @Override
    public Integer signatureLen() {
        return reqLen("signature");
    }
}
