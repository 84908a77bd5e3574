package gallador.welbera.main.script;

/**
 * Answers for ProtoHI.
 */
public class ScriptForHI extends Script {
}
