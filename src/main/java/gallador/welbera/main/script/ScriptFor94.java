package gallador.welbera.main.script;

/**
 * Answers Proto94: the length fields before pk and info, and the sizes of key and keyCheck in the
 * reply.
 */
public class ScriptFor94 extends Script {

    public Object pkLength() {
        return reqLen("pk");
    }

    public Object infoLength() {
        return reqLen("info");
    }

    /** key is as long as the keyLength just read. */
    public Integer getKeyLen() {
        return replyLen("keyLength");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }
}
