package gallador.welbera.main.script;

/**
 * Answers for ProtoOC.
 */
public class ScriptForOC extends Script {

    /** The end mark "19" goes out when the request carries a tail. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** The key after "keyHead", sized by that head. */
    public Integer Len() {
        return keyLen("keyHead");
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
