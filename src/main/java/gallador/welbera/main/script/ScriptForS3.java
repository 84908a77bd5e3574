package gallador.welbera.main.script;

/**
 * Answers ProtoS3: the iv, the scatter fields by scatter level and the input data length, as
 * ScriptForS0 decides them.
 */
public class ScriptForS3 extends ScriptForS0 {
}
