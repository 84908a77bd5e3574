package gallador.welbera.main.script;

/**
 * Answers ProtoY8: whether the tail separator is sent, and the size of random in the reply.
 * Answers as ScriptForSK does: the same fields decide the same way.
 */
public class ScriptForY8 extends ScriptForSK {
}
