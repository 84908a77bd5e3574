package gallador.welbera.main.script;

/**
 * Answers Proto4D43: whether the tail separator is sent.
 */
public class ScriptFor4D43 extends Script {
}
