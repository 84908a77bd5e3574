package gallador.welbera.main.script;

/**
 * Answers Proto79: whether the padding byte (fillKey) and the private key are sent and the length
 * fields before privateKey and infoData, as ScriptFor78 decides them, and the size of the cipher
 * data in the reply.
 */
public class ScriptFor79 extends ScriptFor78 {

    /** cipherData is as long as the dataLen just read. */
    public Integer cipherLen() {
        return replyLen("dataLen");
    }
}
