package gallador.welbera.main.script;

/**
 * Answers ProtoSK: the size of random in the reply.
 */
public class ScriptForSK extends Script {

    /** random is as long as the nRandomSize asked in the request. */
    public Integer getRandomSize() {
        return num(bytes(req("nRandomSize")));
    }
}
