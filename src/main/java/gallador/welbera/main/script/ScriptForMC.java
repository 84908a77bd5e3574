package gallador.welbera.main.script;

/**
 * Answers for ProtoMC, which asks nothing of its script.
 */
public class ScriptForMC extends Script {
}
