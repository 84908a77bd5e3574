package gallador.welbera.main.script;

/**
 * Answers for ProtoFI: the reply carries either the ZEK or the ZAK pair, per the key option.
 */
public class ScriptForFI extends Script {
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

    /** The ZMK-encrypted key, sized by its head. */
    public Integer zmkLen() {
        return schemeLen(option("key") == 0 ? "zekZmkHead" : "zakZmkHead");
    }

    /** The LMK-encrypted key, sized by its head. */
    public Integer lmkLen() {
        return schemeLen(option("key") == 0 ? "zekLmkHead" : "zakLmkHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when keyCheckType is "1". */
    public Integer keyCheckLen() {
        return "1".equals(new String(bytes(req("keyCheckType")))) ? 12 : 6;
    }
}
