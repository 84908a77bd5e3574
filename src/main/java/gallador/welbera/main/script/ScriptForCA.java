package gallador.welbera.main.script;

/**
 * Answers ProtoCA: whether the sca and dca algorithm bytes and the tail separator are sent, and
 * the size of purposePinBlock in the reply.
 */
public class ScriptForCA extends Script {
    /** sca goes out when a source algorithm option is chosen. */
    public Boolean sca() {
        return option("sca") >= 0;
    }

    /** dca goes out when a destination algorithm option is chosen. */
    public Boolean dca() {
        return option("dca") >= 0;
    }


    /**
     * purposePinBlock is one block in hex under the destination algorithm (dca, or the algorithm
     * digit when no dca is sent): 32 for SM4, else 16.
     */
    public Integer pinLen() {
        boolean sm4 = dca() ? option("dca") == 1 : "2".equals(new String(bytes(req("algorithmKey"))));
        return sm4 ? 32 : 16;
    }
}
