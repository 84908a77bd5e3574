package gallador.welbera.main.script;

/**
 * Answers for ProtoLF.
 */
public class ScriptForLF extends Script {
    /** The key after "keyHead", sized by that head. */
    public Integer keyLen() {
        return schemeLen("keyHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when keyCheckType is "1". */
    public Integer keyCheckLen() {
        return "1".equals(new String(bytes(req("keyCheckType")))) ? 12 : 6;
    }
}
