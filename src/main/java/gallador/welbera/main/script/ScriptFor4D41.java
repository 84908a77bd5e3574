package gallador.welbera.main.script;

/**
 * Answers Proto4D41: whether the tail separator is sent, and the size of the MAC in the reply.
 */
public class ScriptFor4D41 extends Script {
    /** The MAC is as long as the request's macLen asks: '1' 4, '3' 16, else 8. */
    public Integer macLen() {
        int n = num(bytes(req("macLen")));
        return n == 1 ? 4 : n == 3 ? 16 : 8;
    }
}
