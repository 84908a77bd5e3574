package gallador.welbera.main.script;

/**
 * Answers for ProtoMAXF.
 */
public class ScriptForMAXF extends Script {
    /** The IV goes out only when the request carries one. */
    public Boolean IV() {
        return has("IV");
    }
}
