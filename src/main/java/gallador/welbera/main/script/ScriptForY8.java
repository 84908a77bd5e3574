package gallador.welbera.main.script;

/**
 * Answers ProtoY8: whether the tail separator is sent, and the size of random in the reply.
 */
public class ScriptForY8 extends Script {

    /** The separator goes out only with a tail value. */
    public Boolean tailSep() {
        return has("tail");
    }

    /** random is as long as the nRandomSize asked in the request. */
    public Integer getRandomSize() {
        return num(bytes(req("nRandomSize")));
    }
}
