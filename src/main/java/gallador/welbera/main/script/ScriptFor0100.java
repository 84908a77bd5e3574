package gallador.welbera.main.script;

/**
 * Answers Proto0100, whose request and reply have fixed layouts: it asks nothing beyond the shared
 * request map and reply tree.
 */
public class ScriptFor0100 extends Script {
}
