package gallador.welbera.main.script;

/**
 * Answers ProtoS9: the iv, the scatter fields by scatter level, and the sizes of the link key and
 * its check value in the reply, which carries no length fields.
 */
public class ScriptForS9 extends Script {

    /** The check value is 16 characters. */
    private static final int CHECK_LEN = 16;

    /** length, then header (8), command (2) and error (2) before the key. */
    private static final int FIXED_LEN = 12;

    /** The iv goes out only when one is given. */
    public Boolean useCbc() {
        return has("iv");
    }

    public Boolean hasScatterFactor1() {
        return level() >= 1;
    }

    public Boolean hasScatterFactor2() {
        return level() >= 2;
    }

    public Boolean hasScatterFactor3() {
        return level() >= 3;
    }

    /** The key takes what the reply length leaves after the fixed fields and the check value. */
    public Integer linkKeyOutLen() {
        return Math.max(0, replyLen("length") - FIXED_LEN - CHECK_LEN);
    }

    public Integer linkKeyCheckOutLen() {
        return CHECK_LEN;
    }

    /** The key scatter level of the request, 0 when absent. */
    private int level() {
        return num(bytes(req("keyScatterLevel")));
    }
}
