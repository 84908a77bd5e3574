package gallador.welbera.main.script;

/**
 * Answers ProtoQ1: the length before infoData, whether the vector and its length are sent, whether
 * the tail separator is sent, and the size of infoData in the reply.
 */
public class ScriptForQ1 extends Script {
    public Object dataLen() {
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


    /** infoData is as long as the dataLength just read. */
    public Integer resDataLen() {
        return replyLen("dataLength");
    }
}
