package gallador.welbera.main.script;

/**
 * Answers ProtoE4: whether index, startTime, endTime and the tail separator are sent, and the
 * sizes of privateKey and publicKey in the reply.
 * Answers as ScriptForE2 does: the same fields decide the same way.
 */
public class ScriptForE4 extends ScriptForE2 {
}
