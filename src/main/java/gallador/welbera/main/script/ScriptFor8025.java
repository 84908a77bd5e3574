package gallador.welbera.main.script;

/**
 * Answers Proto8025: whether hash, the origin length and originData are sent, and whether the reply
 * carries info, as ScriptFor8006 does; the lengths before originData and signData go out as two
 * big-endian bytes.
 */
public class ScriptFor8025 extends ScriptFor8006 {

    @Override
    public Object orginLength() {
        return reqLen2("originData");
    }

    @Override
    public Object signLength() {
        return reqLen2("signData");
    }
}
