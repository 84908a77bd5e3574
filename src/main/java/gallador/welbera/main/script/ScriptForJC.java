package gallador.welbera.main.script;

/**
 * Answers for ProtoJC.
 * Answers as ScriptForCB does: the same fields decide the same way.
 */
public class ScriptForJC extends ScriptForCB {
}
