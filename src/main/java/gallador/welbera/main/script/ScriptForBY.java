package gallador.welbera.main.script;

/**
 * Answers ProtoBY: whether separator and the tail separator are sent, and the sizes of zmk and
 * keyCheck in the reply.
 */
public class ScriptForBY extends Script {
    /** separator goes out when the request gives one. */
    public Boolean separator() {
        return has("separator");
    }


    /** zmk is as long as its scheme letter (zmkHead) says. */
    public Integer zmkLen() {
        return schemeLen("zmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }
}
