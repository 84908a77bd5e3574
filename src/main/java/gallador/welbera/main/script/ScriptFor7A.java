package gallador.welbera.main.script;

/**
 * Answers Proto7A: whether the padding byte (fillKey) is sent, the length fields before publicKey
 * and infoData, and the size of the cipher data in the reply.
 * Answers as ScriptFor77 does: the same fields decide the same way.
 */
public class ScriptFor7A extends ScriptFor77 {
}
