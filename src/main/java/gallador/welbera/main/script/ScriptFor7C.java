package gallador.welbera.main.script;

/**
 * Answers Proto7C: which data fields are sent for the signature data type (hashData for a hash,
 * infoData and its length for original data), as ScriptFor7B decides them, and the length fields
 * before signature and publicKey.
 */
public class ScriptFor7C extends ScriptFor7B {

    /** The signature goes out after its length. */
    @Override
    public Integer signatureLen() {
        return reqLen("signature");
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }
}
