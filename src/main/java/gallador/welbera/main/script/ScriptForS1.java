package gallador.welbera.main.script;

/**
 * Answers ProtoS1: the key fields by storage type, the iv, the scatter fields by scatter level, the
 * input data length, and the size of info in the reply.
 * Answers as ScriptForS0 does: the same fields decide the same way.
 */
public class ScriptForS1 extends ScriptForS0 {
}
