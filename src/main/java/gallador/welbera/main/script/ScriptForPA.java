package gallador.welbera.main.script;

/**
 * Answers ProtoPA: whether the tail separator is sent.
 */
public class ScriptForPA extends Script {
}
