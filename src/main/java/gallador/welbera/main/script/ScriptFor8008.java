package gallador.welbera.main.script;

/**
 * Answers Proto8008, whose request and reply have fixed layouts: nothing is asked of the script.
 */
public class ScriptFor8008 extends Script {
}
