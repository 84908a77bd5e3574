package gallador.welbera.main.script;

/**
 * Answers ProtoSA: the scatter fields by scatter level, and the lengths before the labels and the
 * random numbers.
 */
public class ScriptForSA extends Script {

    public Boolean hasScatterFactor1() {
        return level() >= 1;
    }

    public Boolean hasScatterFactor2() {
        return level() >= 2;
    }

    public Boolean hasScatterFactor3() {
        return level() >= 3;
    }

    public Object getMasterKeyLabel() {
        return reqLen("masterKeyLabel");
    }

    public Object getWorkKeyLabel() {
        return reqLen("workKeyLabel");
    }

    public Object getClientRandomNum() {
        return reqLen("clientRandomNum");
    }

    public Object getServerRandomNum() {
        return reqLen("serverRandomNum");
    }

    /** The key scatter level of the request, 0 when absent. */
    private int level() {
        return num(bytes(req("keyScatterLevel")));
    }
}
