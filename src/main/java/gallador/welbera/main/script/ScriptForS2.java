package gallador.welbera.main.script;

/**
 * Answers ProtoS2: the key fields by storage type, the iv, the scatter fields by scatter level, the
 * input data length, and the size of the MAC in the reply.
 */
public class ScriptForS2 extends ScriptForS0 {
    /** The MAC is as long as the macLen asked in the request. */
    public Integer getMacLen() {
        return num(bytes(req("macLen")));
    }
}
