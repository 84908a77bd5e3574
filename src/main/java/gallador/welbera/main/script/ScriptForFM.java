package gallador.welbera.main.script;

/**
 * Answers for ProtoFM: the reply carries either the ZEK or the ZAK, per the key option, as
 * ScriptForFI decides; here the keys under the ZMK.
 */
public class ScriptForFM extends ScriptForFI {
    /** The key after "zekZmkHead", sized by that head. */
    public Integer zekZmkLen() {
        return schemeLen("zekZmkHead");
    }

    /** The key after "zakZmkHead", sized by that head. */
    public Integer zakZmkLen() {
        return schemeLen("zakZmkHead");
    }
}
