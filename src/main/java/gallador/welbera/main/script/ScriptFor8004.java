package gallador.welbera.main.script;

/**
 * Answers Proto8004: whether DN or the organization number is sent for the signature data type,
 * the length fields before organizationNum, odata and signature, and whether the reply carries
 * info.
 */
public class ScriptFor8004 extends Script {

    /** The index (0) and DN (1) ways send the DN field. */
    public Boolean useDN() {
        return option("signatureDataType") != 2;
    }

    /** Way 2 finds the certificate by organization number. */
    public Boolean useOrganization() {
        return option("signatureDataType") == 2;
    }

    public Object bNumberLength() {
        return reqLen("organizationNum");
    }

    public Object dataLen() {
        return reqLen2("odata");
    }

    public Object signLen() {
        return reqLen2("signature");
    }

    /** The reply carries info only when returnSign asks for it (option 1). */
    public Boolean infoLen() {
        return option("returnSign") == 1;
    }

    public Boolean info() {
        return option("returnSign") == 1;
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }
}
