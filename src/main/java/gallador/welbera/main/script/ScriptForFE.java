package gallador.welbera.main.script;

/**
 * Answers for ProtoFE.
 * Answers as ScriptForFC does: the same fields decide the same way.
 */
public class ScriptForFE extends ScriptForFC {
}
