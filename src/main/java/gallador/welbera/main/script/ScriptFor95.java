package gallador.welbera.main.script;

/**
 * Answers Proto95: the length fields before privateKey and key, whether the tail separator is
 * sent, and the sizes of lmk, keyCheck and info in the reply.
 */
public class ScriptFor95 extends Script {
    public Object privateKeyLen() {
        return reqLen("privateKey");
    }

    public Object keyLen() {
        return reqLen("key");
    }


    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer KCVLen() {
        return 16;
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }
}
