package gallador.welbera.main.script;

/**
 * Answers for ProtoFE.
 */
public class ScriptForFE extends Script {

    /** The separator goes out only when the request carries one. */
    public Boolean separator() {
        return has("separator");
    }

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** The key after "tmkHead", sized by that head. */
    public Integer tmkLen() {
        return keyLen("tmkHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when keyCheckType is "1". */
    public Integer keyCheckLen() {
        return "1".equals(new String(bytes(req("keyCheckType")))) ? 12 : 6;
    }

    /** The width of a key after its one-byte scheme head: Z 16, T/Y 48, other schemes 32. */
    private int keyLen(String head) {
        byte[] h = reply(head);
        switch (h == null || h.length == 0 ? 0 : h[0]) {
            case 'Z': return 16;
            case 'T': case 'Y': return 48;
            default: return 32;
        }
    }
}
