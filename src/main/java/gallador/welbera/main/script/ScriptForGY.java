package gallador.welbera.main.script;

/**
 * Answers for ProtoGY.
 */
public class ScriptForGY extends Script {

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** The key after "keyHead", sized by that head. */
    public Integer Len() {
        return keyLen("keyHead");
    }

    /** The check value: 6 characters (3 bytes), or 12 (6 bytes) when kcvType is "1". */
    public Integer KCVLen() {
        return "1".equals(new String(bytes(req("kcvType")))) ? 12 : 6;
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
