package gallador.welbera.main.script;

/**
 * Answers Proto8012: the length fields before originData, signData and organizationNum, whether
 * the organization number is sent, and the size of info in the reply.
 */
public class ScriptFor8012 extends Script {

    public Object orginLength() {
        return reqLen("originData");
    }

    public Object signLength() {
        return reqLen("signData");
    }

    /** Only flag 2 (upload and update the organization number) sends the number. */
    public Boolean useOrganization() {
        return option("flag") == 2;
    }

    public Object bNumberLength() {
        return reqLen("organizationNum");
    }

    /** info is as long as the infoLen just read. */
    public Integer infoLen() {
        return replyLen("infoLen");
    }
}
