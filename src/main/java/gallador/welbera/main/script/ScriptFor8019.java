package gallador.welbera.main.script;

/**
 * Answers Proto8019: the length field before signData, and which fields the reply carries (info
 * only when flag asks for it, then the original data) with their sizes.
 */
public class ScriptFor8019 extends Script {

    public Object dataLength() {
        return reqLen2("signData");
    }

    /** The reply carries info only when flag asks for it (option 1). */
    public Boolean infoLen() {
        return option("flag") == 1;
    }

    public Boolean info() {
        return option("flag") == 1;
    }

    /** info is as long as the infoLen just read. */
    public Integer reInfoLen() {
        return replyLen("infoLen");
    }

    /** The original data always closes the reply. */
    public Boolean oDataLen() {
        return true;
    }

    public Boolean oData() {
        return true;
    }

    /** oData is as long as the oDataLen just read. */
    public Integer reODataLen() {
        return replyLen("oDataLen");
    }
}
