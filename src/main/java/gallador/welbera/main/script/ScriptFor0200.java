package gallador.welbera.main.script;

/**
 * Answers Proto0200, whose request and reply have fixed layouts: it asks nothing beyond the shared
 * request map and reply tree.
 */
public class ScriptFor0200 extends Script {
}
