package gallador.welbera.main.script;

/**
 * Answers ProtoCC: whether the sca and dca algorithm bytes and the tail separator are sent, and
 * the size of purposePinBlock in the reply.
 * Answers as ScriptForCB does: the same fields decide the same way.
 */
public class ScriptForCC extends ScriptForCB {
}
