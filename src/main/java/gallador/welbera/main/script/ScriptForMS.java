package gallador.welbera.main.script;

/**
 * Answers for ProtoMS.
 */
public class ScriptForMS extends Script {
    /** The IV goes out only when the request carries one. */
    public Boolean iv() {
        return has("iv");
    }

    /** The length of msg in bytes, which the Proto writes as four hex digits. */
    public Object calcMSGLen() {
        return reqLen("msg");
    }


    /** The MAB: 32 characters under SM4 (mode option 2), else 16. */
    public Integer retMacLen() {
        return option("mode") == 2 ? 32 : 16;
    }
}
