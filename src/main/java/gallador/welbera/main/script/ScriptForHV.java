package gallador.welbera.main.script;

/**
 * Answers for ProtoHV.
 */
public class ScriptForHV extends Script {
}
