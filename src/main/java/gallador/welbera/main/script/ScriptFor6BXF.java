package gallador.welbera.main.script;

/**
 * Answers Proto6BXF: the certificate length and which of certificateSn / certificateDn is sent, the
 * length field before key, whether the tail separator is sent, and the sizes of the reply's oData,
 * lmk and orgCode.
 * Answers as ScriptFor6B does: the same fields decide the same way.
 */
public class ScriptFor6BXF extends ScriptFor6B {
}
