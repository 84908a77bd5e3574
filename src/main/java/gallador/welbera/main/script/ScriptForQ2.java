package gallador.welbera.main.script;

/**
 * Answers ProtoQ2: the length before infoData, whether the vector and its length are sent, whether
 * the tail separator is sent, and the size of infoData in the reply.
 * Answers as ScriptForQ1 does: the same fields decide the same way.
 */
public class ScriptForQ2 extends ScriptForQ1 {
}
