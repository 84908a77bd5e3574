package gallador.welbera.main.script;

/**
 * Answers ProtoQX: the size of publicKey in the reply.
 * Answers as ScriptForQQ does: the same fields decide the same way.
 */
public class ScriptForQX extends ScriptForQQ {
}
