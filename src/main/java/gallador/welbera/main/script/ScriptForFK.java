package gallador.welbera.main.script;

/**
 * Answers for ProtoFK: the reply carries either the ZEK or the ZAK, per the key option, as
 * ScriptForFI decides; here the keys under the LMK.
 */
public class ScriptForFK extends ScriptForFI {
    /** The key after "zekLmkHead", sized by that head. */
    public Integer zekLmkLen() {
        return schemeLen("zekLmkHead");
    }

    /** The key after "zakLmkHead", sized by that head. */
    public Integer zakLmkLen() {
        return schemeLen("zakLmkHead");
    }
}
