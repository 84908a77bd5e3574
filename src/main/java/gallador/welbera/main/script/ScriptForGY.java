package gallador.welbera.main.script;

/**
 * Answers for ProtoGY.
 */
public class ScriptForGY extends Script {
    /** The key after "keyHead", sized by that head. */
    public Integer Len() {
        return schemeLen("keyHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when kcvType is "1". */
    public Integer KCVLen() {
        return "1".equals(new String(bytes(req("kcvType")))) ? 12 : 6;
    }
}
