package gallador.welbera.main.script;

/**
 * Answers Proto83: the length field before message, and whether ARC is sent and APRC comes back,
 * both only when the pattern produces an ARPC.
 */
public class ScriptFor83 extends Script {

    /** message always goes out, so its length does too. */
    public Boolean messageLength() {
        return true;
    }

    public Object messageLen() {
        return reqLen("message");
    }

    /** ARC goes out when the pattern produces an ARPC (1 verify then produce, 2 produce only). */
    public Boolean ARC() {
        return makesArpc();
    }

    /** The reply carries the ARPC only for those patterns. */
    public Boolean APRC() {
        return makesArpc();
    }

    private boolean makesArpc() {
        int p = option("pattern");
        return p == 1 || p == 2;
    }
}
