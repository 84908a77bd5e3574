package gallador.welbera.main.script;

/**
 * Answers Proto90: the length fields before equipSk, equipPk and manuPk, and whether the tail
 * separator is sent.
 */
public class ScriptFor90 extends Script {
    public Object equipSkLen() {
        return reqLen("equipSk");
    }

    public Object equipPkLen() {
        return reqLen("equipPk");
    }

    public Object manuPkLen() {
        return reqLen("manuPk");
    }
}
