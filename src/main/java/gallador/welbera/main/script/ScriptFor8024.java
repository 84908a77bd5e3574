package gallador.welbera.main.script;

/**
 * Answers Proto8024: whether hash, the data length and infoData are sent, the data length, and the
 * size of the signature in the reply.
 * Answers as ScriptFor8005 does: the same fields decide the same way.
 */
public class ScriptFor8024 extends ScriptFor8005 {
}
