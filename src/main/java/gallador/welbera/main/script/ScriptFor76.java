package gallador.welbera.main.script;

/**
 * Answers Proto76: the length fields before msg, userId, publicKey and filterData, which of them
 * are sent for the block number (packSn), and what the reply carries.
 */
public class ScriptFor76 extends Script {

    public Object dataLen() {
        return reqLen("msg");
    }

    /** userId goes out with the first (or only) block, when given. */
    public Boolean userIdLength() {
        return firstBlock() && has("userId");
    }

    public Object userIdLen() {
        return reqLen("userId");
    }

    public Boolean userId() {
        return firstBlock() && has("userId");
    }

    /** publicKey goes out with the first (or only) block, when given. */
    public Boolean publicKeyLength() {
        return firstBlock() && has("publicKey");
    }

    public Object publicKeyLen() {
        return reqLen("publicKey");
    }

    public Boolean publicKey() {
        return firstBlock() && has("publicKey");
    }

    /** The data left over from the block before goes out with a middle or last block. */
    public Boolean hasFilterDataLen() {
        return laterBlock();
    }

    public Object filterDataLength() {
        return reqLen("filterData");
    }

    public Boolean hasFilterData() {
        return laterBlock() && has("filterData");
    }

    /** The reply always starts with the hash. */
    public Boolean hash() {
        return true;
    }

    /** The reply hands back left-over data after a first or middle block. */
    public Boolean filterDataLen() {
        return moreToCome();
    }

    public Boolean filterData() {
        return moreToCome();
    }

    /** filterData is as long as the filterDataLen just read. */
    public Integer getFilterDataLen() {
        return replyLen("filterDataLen");
    }

    /** packSn 0 is the only block, 1 the first. */
    private boolean firstBlock() {
        int sn = option("packSn");
        return sn == 0 || sn == 1;
    }

    /** packSn 2 is a middle block, 3 the last. */
    private boolean laterBlock() {
        int sn = option("packSn");
        return sn == 2 || sn == 3;
    }

    /** packSn 1 and 2 leave blocks to follow. */
    private boolean moreToCome() {
        int sn = option("packSn");
        return sn == 1 || sn == 2;
    }
}
