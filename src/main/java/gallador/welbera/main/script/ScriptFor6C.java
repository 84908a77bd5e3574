package gallador.welbera.main.script;

/**
 * Answers Proto6C: the certificate length and which of certificateSn / certificateDn is sent,
 * whether dataFlag is sent, the length field before inData, whether the tail separator is sent,
 * and the size of the reply's sign.
 */
public class ScriptFor6C extends Script {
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

    /** dataFlag goes out only when the request carries it. */
    public Boolean dataFlag() {
        return has("dataFlag");
    }

    public Object inDataLen() {
        return reqLen("inData");
    }


    /** The reply's sign is as long as its signLen says. */
    public Integer signLen() {
        return replyLen("signLen");
    }
}
