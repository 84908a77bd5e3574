package gallador.welbera.main.script;

/**
 * Answers ProtoTC: whether the tail separator is sent.
 */
public class ScriptForTC extends Script {
}
