package gallador.welbera.main.script;

/**
 * Answers Proto98: the length field before token, and whether the tail separator is sent.
 */
public class ScriptFor98 extends Script {
    public Object tokenLen() {
        return reqLen("token");
    }
}
