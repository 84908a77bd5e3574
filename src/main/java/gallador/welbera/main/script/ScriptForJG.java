package gallador.welbera.main.script;

/**
 * Answers for ProtoJG.
 * Answers as ScriptForCB does: the same fields decide the same way.
 */
public class ScriptForJG extends ScriptForCB {
}
