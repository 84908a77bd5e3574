package gallador.welbera.main.script;

/**
 * Answers for ProtoNG.
 */
public class ScriptForNG extends Script {
    /** The PIN block is 32 characters under SM4 (alg option 1), else 16 (3DES). */
    public Integer dcaLen() {
        return option("alg") == 1 ? 32 : 16;
    }
}
