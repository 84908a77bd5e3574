package gallador.welbera.main.script;

/**
 * Answers Proto6A: the certificate length and which of certificateSn / certificateDn is sent,
 * whether orgData and its length go out, whether the org code and its length go out, whether the
 * tail separator is sent, and the sizes of the reply's key and lmk.
 */
public class ScriptFor6A extends Script {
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

    /** The orgData length goes out only with an orgData value. */
    public Boolean orgDataLen() {
        return has("orgData");
    }

    public Object dataLen() {
        return reqLen("orgData");
    }

    /** orgData goes out only when the request carries it. */
    public Boolean orgData() {
        return has("orgData");
    }

    /** alg option 2 (SM2_SM4_ECB with org code) carries the org code and its length. */
    public Boolean hasOrgCode() {
        return option("alg") == 2;
    }

    public Object orgCodeLen() {
        return reqLen("orgCode");
    }


    /** The reply's key is as long as its keyLen says. */
    public Integer getKeyLen() {
        return replyLen("keyLen");
    }

    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }
}
