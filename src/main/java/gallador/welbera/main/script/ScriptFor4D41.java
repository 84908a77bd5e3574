package gallador.welbera.main.script;

/**
 * Answers Proto4D41: whether the tail separator is sent.
 */
public class ScriptFor4D41 extends Script {
}
