package gallador.welbera.main.script;

/**
 * Answers ProtoSC: the vectors when given, the decryption and encryption scatter fields by their
 * scatter levels, the input data length, and the size of info in the reply.
 */
public class ScriptForSC extends Script {

    /** The decryption vector goes out only when one is given. */
    public Boolean hasVector() {
        return has("scatterAlgorithmVector");
    }

    public Boolean hasDeScatterFactor1() {
        return level("deKeyScatterLevel") >= 1;
    }

    public Boolean hasDeScatterFactor2() {
        return level("deKeyScatterLevel") >= 2;
    }

    public Boolean hasDeScatterFactor3() {
        return level("deKeyScatterLevel") >= 3;
    }

    /** The encryption vector goes out only when one is given. */
    public Boolean hasEnVector() {
        return has("encryptIv");
    }

    public Boolean hasEnScatterFactor1() {
        return level("enKeyScatterLevel") >= 1;
    }

    public Boolean hasEnScatterFactor2() {
        return level("enKeyScatterLevel") >= 2;
    }

    public Boolean hasEnScatterFactor3() {
        return level("enKeyScatterLevel") >= 3;
    }

    public Object inputDataLen() {
        return reqLen("inputData");
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }

    /** The scatter level of this name in the request, 0 when absent. */
    private int level(String name) {
        return num(bytes(req(name)));
    }
}
