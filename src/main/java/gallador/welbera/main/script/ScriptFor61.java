package gallador.welbera.main.script;

/**
 * Answers Proto61: whether the tail separator is sent.
 */
public class ScriptFor61 extends Script {
}
