package gallador.welbera.main.script;

/**
 * Answers for ProtoFC.
 */
public class ScriptForFC extends Script {
    /** The separator goes out only when the request carries one. */
    public Boolean separator() {
        return has("separator");
    }


    /** The key after "tmkHead", sized by that head. */
    public Integer tmkLen() {
        return schemeLen("tmkHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when keyCheckType is "1". */
    public Integer keyCheckLen() {
        return "1".equals(new String(bytes(req("keyCheckType")))) ? 12 : 6;
    }
}
