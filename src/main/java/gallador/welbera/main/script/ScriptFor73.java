package gallador.welbera.main.script;

/**
 * Answers Proto73: the length fields before privateKey and cipherKey, whether the local key tag is
 * sent, whether the tail separator is sent, and the size of lmk in the reply.
 */
public class ScriptFor73 extends Script {
    public Object privateKeyLen() {
        return reqLen("privateKey");
    }

    /** The privateKeyTag goes out only when the request gives one. */
    public Boolean useLocalKey() {
        return has("privateKeyTag");
    }

    public Object cipherKeyLen() {
        return reqLen("cipherKey");
    }


    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }
}
