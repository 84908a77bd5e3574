package gallador.welbera.main.script;

/**
 * Answers Proto60: whether the tail separator is sent.
 */
public class ScriptFor60 extends Script {
}
