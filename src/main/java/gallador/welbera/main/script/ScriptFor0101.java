package gallador.welbera.main.script;

/**
 * Answers Proto0101: the size of the reply's randData, which is the randLen asked for in the
 * request.
 */
public class ScriptFor0101 extends Script {

    /** The request's randLen as a number (Integer, decimal text or big-endian bytes). */
    public Object randLen() {
        return num(bytes(req("randLen")));
    }
}
