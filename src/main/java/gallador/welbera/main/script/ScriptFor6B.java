package gallador.welbera.main.script;

/**
 * Answers Proto6B: the certificate length and which of certificateSn / certificateDn is sent, the
 * length field before key, whether the tail separator is sent, and the sizes of the reply's oData,
 * lmk and orgCode.
 */
public class ScriptFor6B extends Script {
    /** The length of the certificate field that certificateModel selects. */
    public Object certificateLen() {
        return certificateSn() ? reqLen("certificateSn") : certificateDn() ? reqLen("certificateDn") : 0;
    }

    /** certificateModel option 0: the certificate goes by serial number. */
    public Boolean certificateSn() {
        return option("certificateModel") == 0;
    }

    /** certificateModel option 1: the certificate goes by DN. */
    public Boolean certificateDn() {
        return option("certificateModel") == 1;
    }

    public Object keyLen() {
        return reqLen("key");
    }


    /** The reply's oData is as long as its oDataLen says. */
    public Integer oDataLen() {
        return replyLen("oDataLen");
    }

    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }

    /** The reply's orgCode is as long as its orgCodeLen says. */
    public Integer orgCodeLen() {
        return replyLen("orgCodeLen");
    }
}
