package gallador.welbera.main.script;

/**
 * Answers ProtoYA: whether the tail separator is sent.
 */
public class ScriptForYA extends Script {
}
