package gallador.welbera.main.script;

/**
 * Answers for ProtoFK: the reply carries either the ZEK or the ZAK, per the key option.
 */
public class ScriptForFK extends Script {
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

    /** The key after "zekLmkHead", sized by that head. */
    public Integer zekLmkLen() {
        return schemeLen("zekLmkHead");
    }

    /** The key after "zakLmkHead", sized by that head. */
    public Integer zakLmkLen() {
        return schemeLen("zakLmkHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when keyCheckType is "1". */
    public Integer keyCheckLen() {
        return "1".equals(new String(bytes(req("keyCheckType")))) ? 12 : 6;
    }
}
