package gallador.welbera.main.script;

/**
 * Answers Proto8009: the length fields before certData and organizationId.
 */
public class ScriptFor8009 extends Script {

    public Object certDataLen() {
        return reqLen("certData");
    }

    public Object organizationIdLen() {
        return reqLen("organizationId");
    }
}
