package gallador.welbera.main.script;

/**
 * Answers Proto8024: whether hash, the data length and infoData are sent, and the size of the
 * signature in the reply, as ScriptFor8005 does; the data length goes out as two big-endian bytes.
 */
public class ScriptFor8024 extends ScriptFor8005 {

    @Override
    public Object dataLength() {
        return reqLen2("infoData");
    }
}
