package gallador.welbera.main.script;

/**
 * Answers Proto8025: whether hash, the origin length and originData are sent, the length fields
 * before originData and signData, and whether the reply carries info.
 */
public class ScriptFor8025 extends Script {

    /** hash goes out when the request gives one. */
    public Boolean hash() {
        return has("hash");
    }

    /** The origin length goes out with originData. */
    public Boolean originLen() {
        return has("originData");
    }

    public Object orginLength() {
        return reqLen("originData");
    }

    public Boolean originData() {
        return has("originData");
    }

    public Object signLength() {
        return reqLen("signData");
    }

    /** The reply carries info only when flag asks for it (option 1). */
    public Boolean infoLen() {
        return option("flag") == 1;
    }

    public Boolean info() {
        return option("flag") == 1;
    }

    /** info is as long as the infoLen just read. */
    public Integer getInfoLen() {
        return replyLen("infoLen");
    }
}
