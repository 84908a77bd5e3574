package gallador.welbera.main.script;

/**
 * Answers ProtoE1: whether the padding fields and iv are sent, the length field before msg, and
 * the size of msg in the reply.
 */
public class ScriptForE1 extends Script {

    public Boolean fullMode() {
        return option("fullMode") >= 0;
    }

    public Boolean fullChar() {
        return option("fullChar") >= 0;
    }

    public Boolean fullType() {
        return option("fullType") >= 0;
    }

    /** Every round model but ECB (option 0) chains from an iv. */
    public Boolean iv() {
        return option("roundModel") > 0;
    }

    public Object msgLen() {
        return reqLen("msg");
    }

    /** msg is as long as the msgLen just read. */
    public Integer getMsgLen() {
        return replyLen("msgLen");
    }
}
