package gallador.welbera.main.script;

/**
 * Answers for ProtoJA.
 */
public class ScriptForJA extends Script {
    /** The algorithm byte goes out when the request picks an encryptionAlg option. */
    public Boolean encryptionAlg() {
        return option("encryptionAlg") >= 0;
    }


    /** The PIN block is 32 characters under SM4 (encryptionAlg option 1), else 16 (3DES). */
    public Integer pingLen() {
        return option("encryptionAlg") == 1 ? 32 : 16;
    }
}
