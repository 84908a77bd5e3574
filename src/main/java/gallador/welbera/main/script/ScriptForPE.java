package gallador.welbera.main.script;

/**
 * Answers ProtoPE: whether the encryption algorithm byte and the tail separator are sent.
 */
public class ScriptForPE extends Script {
    /** The algorithm byte goes out when an option index for it is given. */
    public Boolean encryptionAlg() {
        return option("encryptionAlg") >= 0;
    }
}
