package gallador.welbera.main.script;

/**
 * Answers for ProtoLG.
 * Answers as ScriptForLB does: the same fields decide the same way.
 */
public class ScriptForLG extends ScriptForLB {
}
