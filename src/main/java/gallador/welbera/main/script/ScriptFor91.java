package gallador.welbera.main.script;

/**
 * Answers Proto91: the length fields before equipSk and equipPk, and whether the tail separator
 * is sent.
 */
public class ScriptFor91 extends Script {
    public Object equipSkLen() {
        return reqLen("equipSk");
    }

    public Object equipPkLen() {
        return reqLen("equipPk");
    }
}
