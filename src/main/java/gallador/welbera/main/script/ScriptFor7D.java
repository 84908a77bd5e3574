package gallador.welbera.main.script;

/**
 * Answers Proto7D: the length fields before msg and filterData, whether filterData is sent for the
 * block number (packSn), and what the reply carries.
 */
public class ScriptFor7D extends ScriptFor76 {
}
