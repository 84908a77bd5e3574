package gallador.welbera.main.script;

/**
 * Answers for ProtoMU.
 */
public class ScriptForMU extends Script {

    /** The IV goes out only when the request carries one. */
    public Boolean hasIV() {
        return has("iv");
    }

    /** The length of MACData in bytes, which the Proto writes as four hex digits. */
    public Object calcMACDataLen() {
        return reqLen("MACData");
    }

    /** The MAC: 32 characters under SM4 (mode option 2), else 16. */
    public Integer retMacLen() {
        return option("mode") == 2 ? 32 : 16;
    }
}
