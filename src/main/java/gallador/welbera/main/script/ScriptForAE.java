package gallador.welbera.main.script;

/**
 * Answers ProtoAE: whether separator and the tail separator are sent, and the sizes of tmkKey and
 * keyCheck in the reply.
 */
public class ScriptForAE extends Script {
    /** separator goes out when the request gives one. */
    public Boolean separator() {
        return has("separator");
    }


    /** tmkKey is as long as its scheme letter (tmkHead) says. */
    public Integer tmkLen() {
        return schemeLen("tmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }
}
