package gallador.welbera.main.script;

/**
 * Answers ProtoE0: whether the padding fields and iv are sent, the hex length field before msg,
 * and the sizes of msg and iv in the reply.
 */
public class ScriptForE0 extends Script {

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

    /** The Proto writes an Integer as three hex digits. */
    public Object msgLen() {
        return reqLen("msg");
    }

    /** msg is as long as the msgLen just read, three hex digits. */
    public Integer getMsgLen() {
        return hexLen("msgLen");
    }

    /** The iv that comes back is as long as the one sent. */
    public Integer ivLen() {
        return reqLen("iv");
    }

    /** A reply length field in hex digits; null or non-hex gives 0. */
    private int hexLen(String en) {
        byte[] b = reply(en);
        try {
            return b == null ? 0 : Integer.parseInt(new String(b).trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
