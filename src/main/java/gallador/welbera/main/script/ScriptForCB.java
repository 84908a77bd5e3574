package gallador.welbera.main.script;

/**
 * Answers ProtoCB: whether the sca and dca algorithm bytes and the tail separator are sent, and
 * the size of dPin in the reply.
 */
public class ScriptForCB extends Script {
    /** sca goes out when a source algorithm option is chosen. */
    public Boolean sca() {
        return option("sca") >= 0;
    }

    /** dca goes out when a destination algorithm option is chosen. */
    public Boolean dca() {
        return option("dca") >= 0;
    }


    /** dPin is one block in hex under the destination algorithm: 32 for SM4, else 16. */
    public Integer dcaLen() {
        return option("dca") == 1 ? 32 : 16;
    }
}
