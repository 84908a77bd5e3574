package gallador.welbera.main.script;

/**
 * Answers Proto63: whether the outputFormat byte is sent, the length field before infoData, and
 * whether the tail separator is sent.
 * Answers as ScriptFor62 does: the same fields decide the same way.
 */
public class ScriptFor63 extends ScriptFor62 {
}
