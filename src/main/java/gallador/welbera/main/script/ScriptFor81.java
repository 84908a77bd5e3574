package gallador.welbera.main.script;

/**
 * Answers Proto81: the length fields before certificateNo, infoData and signature, and whether the
 * tail separator is sent.
 */
public class ScriptFor81 extends Script {
    public Object certificateNoLength() {
        return reqLen("certificateNo");
    }

    public Object dataLen() {
        return reqLen("infoData");
    }

    public Object signatureLen() {
        return reqLen("signature");
    }
}
