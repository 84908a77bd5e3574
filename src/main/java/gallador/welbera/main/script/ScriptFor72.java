package gallador.welbera.main.script;

/**
 * Answers Proto72: the length field before publicKey, whether the tail separator is sent, and the
 * sizes of key and lmk in the reply.
 */
public class ScriptFor72 extends Script {

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** key is as long as the keyLen just read. */
    public Integer getKeyLen() {
        return replyLen("keyLen");
    }

    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }

    /** Key length by the scheme letter read before it: Z single, T/Y triple, else double length. */
    private int schemeLen(String head) {
        byte[] h = reply(head);
        int c = h == null || h.length == 0 ? 0 : h[0];
        switch (c) {
            case 'Z': return 16;
            case 'T': case 'Y': return 48;
            default: return 32;
        }
    }
}
