package gallador.welbera.main.script;

/**
 * Answers for ProtoFM: the reply carries either the ZEK or the ZAK, per the key option.
 */
public class ScriptForFM extends Script {
    /** The separator goes out only when the request carries one. */
    public Boolean separator() {
        return has("separator");
    }


    /** The ZEK fields come back when the request asked for a ZEK (key option 0). */
    public Boolean zekChoice() {
        return option("key") == 0;
    }

    /** The ZAK fields come back when the request asked for a ZAK (key option 1). */
    public Boolean zakChoice() {
        return option("key") == 1;
    }

    /** The key after "zekZmkHead", sized by that head. */
    public Integer zekZmkLen() {
        return schemeLen("zekZmkHead");
    }

    /** The key after "zakZmkHead", sized by that head. */
    public Integer zakZmkLen() {
        return schemeLen("zakZmkHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when keyCheckType is "1". */
    public Integer keyCheckLen() {
        return "1".equals(new String(bytes(req("keyCheckType")))) ? 12 : 6;
    }
}
