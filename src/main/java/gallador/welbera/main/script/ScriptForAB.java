package gallador.welbera.main.script;

/**
 * Answers ProtoAB: whether checkAlg and the tail separator are sent, and the sizes of key1, key2
 * and keyCheck in the reply.
 */
public class ScriptForAB extends Script {
    /** checkAlg goes out when an algorithm option is chosen. */
    public Boolean checkAlg() {
        return option("checkAlg") >= 0;
    }


    /** key1 and key2 are as long as the key sent; the check value that follows is 16 bytes. */
    public Integer len() {
        if (!replied("key1") || !replied("key2")) return reqLen("key");
        return 16;
    }
}
