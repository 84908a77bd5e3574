package gallador.welbera.main.script;

/**
 * Answers ProtoAG: whether separator and the tail separator are sent, and the sizes of tmkTak and
 * keyCheck in the reply.
 */
public class ScriptForAG extends Script {
    /** separator goes out when the request gives one. */
    public Boolean separator() {
        return has("separator");
    }


    /** tmkTak is as long as its scheme letter (tmkTakHead) says. */
    public Integer lmkLen() {
        return schemeLen("tmkTakHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }
}
