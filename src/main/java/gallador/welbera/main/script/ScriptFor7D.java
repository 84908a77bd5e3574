package gallador.welbera.main.script;

/**
 * Answers Proto7D: the length fields before msg and filterData, whether filterData is sent for the
 * block number (packSn), and what the reply carries.
 */
public class ScriptFor7D extends Script {

    public Object dataLen() {
        return reqLen("msg");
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
