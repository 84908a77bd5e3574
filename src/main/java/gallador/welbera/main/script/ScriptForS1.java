package gallador.welbera.main.script;

/**
 * Answers ProtoS1: the key fields by storage type, the iv, the scatter fields by scatter level, the
 * input data length, and the size of info in the reply.
 */
public class ScriptForS1 extends Script {

    /** An external key (storage type 1) goes out with its length. */
    public Boolean keyLength() {
        return external();
    }

    public Object keyLen() {
        return reqLen("key");
    }

    public Boolean key() {
        return external();
    }

    /** An internal key (storage type 0) is named by its index. */
    public Boolean keyIndex() {
        return option("storageType") == 0;
    }

    /** The iv goes out only when one is given. */
    public Boolean useCbc() {
        return has("iv");
    }

    public Boolean hasScatterFactor1() {
        return level() >= 1;
    }

    public Boolean hasScatterFactor2() {
        return level() >= 2;
    }

    public Boolean hasScatterFactor3() {
        return level() >= 3;
    }

    public Object inputDataLen() {
        return reqLen("inputData");
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }

    private boolean external() {
        return option("storageType") == 1;
    }

    /** The key scatter level of the request, 0 when absent. */
    private int level() {
        return num(bytes(req("keyScatterLevel")));
    }
}
