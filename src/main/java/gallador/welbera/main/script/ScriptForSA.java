package gallador.welbera.main.script;

/**
 * Answers ProtoSA: the scatter fields by scatter level (as ScriptForS0 decides them), and the lengths before the labels and the
 * random numbers.
 */
public class ScriptForSA extends ScriptForS0 {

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
}
