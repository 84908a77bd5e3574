package gallador.welbera.main.script;

/**
 * Answers ProtoSF: the iv, the encryption scatter fields by scatter level, the input data length,
 * and the size of info in the reply.
 */
public class ScriptForSF extends Script {

    /** The iv goes out only when one is given. */
    public Boolean useCbc() {
        return has("iv");
    }

    public Boolean hasEnScatterFactor1() {
        return level() >= 1;
    }

    public Boolean hasEnScatterFactor2() {
        return level() >= 2;
    }

    public Boolean hasEnScatterFactor3() {
        return level() >= 3;
    }

    public Object inputDataLen() {
        return reqLen("inputData");
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }

    /** The encryption key scatter level of the request, 0 when absent. */
    private int level() {
        return num(bytes(req("enKeyScatterLevel")));
    }
}
