package gallador.welbera.main.script;

/**
 * Answers Proto0103, whose request and reply have fixed layouts: it asks nothing beyond the shared
 * request map and reply tree.
 */
public class ScriptFor0103 extends Script {
}
