package gallador.welbera.main.script;

/**
 * Answers ProtoS9: the iv and the scatter fields by scatter level, as ScriptForS0 decides them, and
 * the sizes of the link key and its check value in the reply, which carries no length fields.
 */
public class ScriptForS9 extends ScriptForS0 {

    /** The check value is 16 characters. */
    private static final int CHECK_LEN = 16;

    /** length, then header (8), command (2) and error (2) before the key. */
    private static final int FIXED_LEN = 12;

    /** The key takes what the reply length leaves after the fixed fields and the check value. */
    public Integer linkKeyOutLen() {
        return Math.max(0, replyLen("length") - FIXED_LEN - CHECK_LEN);
    }

    public Integer linkKeyCheckOutLen() {
        return CHECK_LEN;
    }
}
