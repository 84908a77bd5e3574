package gallador.welbera.main.script;

/**
 * Answers for ProtoLB.
 */
public class ScriptForLB extends Script {
    /** checkValue goes out when the request carries a checkFlag. */
    public Boolean hasCheckFlag() {
        return has("checkFlag");
    }
}
