package gallador.welbera.main.script;

/**
 * Answers ProtoBA: whether the tail separator is sent, and the size of pinBlock in the reply.
 */
public class ScriptForBA extends Script {
    /** pinBlock is one cipher block in binary: 16 bytes under SM4 (alg option 1), else 8 (3DES). */
    public Integer dcaLen() {
        return option("alg") == 1 ? 16 : 8;
    }
}
