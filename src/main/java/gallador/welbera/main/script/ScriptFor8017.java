package gallador.welbera.main.script;

/**
 * Answers Proto8017: whether flag and the userId length are sent, that length, and the size of the
 * certificate in the reply.
 */
public class ScriptFor8017 extends Script {

    /** flag goes out when the request gives one. */
    public Boolean flag() {
        return has("flag");
    }

    /** The length goes out with userId. */
    public Boolean dLength() {
        return has("userId");
    }

    public Object dLen() {
        return reqLen("userId");
    }

    /** cert is as long as the certLen just read. */
    public Integer certLen() {
        return replyLen("certLen");
    }
}
