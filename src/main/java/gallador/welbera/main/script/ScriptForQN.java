package gallador.welbera.main.script;

/**
 * Answers ProtoQN, which asks nothing beyond the request and the reply read so far.
 */
public class ScriptForQN extends Script {
}
