package gallador.welbera.main.script;

/**
 * Answers ProtoY0: the length before infoData, whether the vector and its length are sent, whether
 * the tail separator is sent, and the size of cipherData in the reply.
 */
public class ScriptForY0 extends Script {
    /** The length of infoData; the reply's cipherData is read at the same size. */
    public Integer dataLen() {
        return reqLen("infoData");
    }

    /** The vector length goes out with the vector. */
    public Boolean vectorLength() {
        return vector();
    }

    public Object vectorLen() {
        return reqLen("vector");
    }

    /** Every mode but ECB (option 0) takes a vector. */
    public Boolean vector() {
        return option("roundModel") > 0;
    }
}
