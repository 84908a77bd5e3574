package gallador.welbera.main.script;

/**
 * Answers for ProtoJE.
 * Answers as ScriptForCB does: the same fields decide the same way.
 */
public class ScriptForJE extends ScriptForCB {
}
