package gallador.welbera.main.script;

/**
 * Answers for ProtoGC.
 * Answers as ScriptForFA does: the same fields decide the same way.
 */
public class ScriptForGC extends ScriptForFA {
}
