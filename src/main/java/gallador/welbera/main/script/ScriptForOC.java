package gallador.welbera.main.script;

/**
 * Answers for ProtoOC.
 * Answers as ScriptForA2 does: the same fields decide the same way.
 */
public class ScriptForOC extends ScriptForA2 {
}
