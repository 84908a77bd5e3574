package gallador.welbera.main.script;

/**
 * Answers Proto65: whether the alg byte is sent, the length field before infoData, whether the
 * tail separator is sent, and the size of the reply's info.
 * Answers as ScriptFor64 does: the same fields decide the same way.
 */
public class ScriptFor65 extends ScriptFor64 {
}
