package gallador.welbera.main.script;

/**
 * Answers Proto6D: the item length and which of certificateSn / certificateDn / organizationNum is
 * sent, whether dataFlag is sent, the length fields before inData and sign, and whether the tail
 * separator is sent.
 */
public class ScriptFor6D extends Script {
    /** The length of the item that certificateModel selects. */
    public Object certificateLen() {
        return certificateSn() ? reqLen("certificateSn")
                : certificateDn() ? reqLen("certificateDn")
                : organizationNum() ? reqLen("organizationNum") : 0;
    }

    /** certificateModel option 0: the certificate goes by serial number. */
    public Boolean certificateSn() {
        return option("certificateModel") == 0;
    }

    /** certificateModel option 1: the certificate goes by DN. */
    public Boolean certificateDn() {
        return option("certificateModel") == 1;
    }

    /** certificateModel option 2: the organization number goes instead of a certificate. */
    public Boolean organizationNum() {
        return option("certificateModel") == 2;
    }

    /** dataFlag goes out only when the request carries it. */
    public Boolean dataFlag() {
        return has("dataFlag");
    }

    public Object inDataLen() {
        return reqLen("inData");
    }

    public Object signLen() {
        return reqLen("sign");
    }
}
