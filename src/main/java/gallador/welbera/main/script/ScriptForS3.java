package gallador.welbera.main.script;

/**
 * Answers ProtoS3: the iv, the scatter fields by scatter level and the input data length.
 */
public class ScriptForS3 extends Script {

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

    /** The key scatter level of the request, 0 when absent. */
    private int level() {
        return num(bytes(req("keyScatterLevel")));
    }
}
