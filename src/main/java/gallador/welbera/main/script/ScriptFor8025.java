package gallador.welbera.main.script;

/**
 * Answers Proto8025: whether hash, the origin length and originData are sent, the length fields
 * before originData and signData, and whether the reply carries info.
 * Answers as ScriptFor8006 does: the same fields decide the same way.
 */
public class ScriptFor8025 extends ScriptFor8006 {
}
