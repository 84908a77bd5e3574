package gallador.welbera.main.script;

/**
 * ProtoDE only hands this script the packet and the reply tree; every field it reads or writes has
 * a fixed width, so nothing is asked of it.
 */
public class ScriptForDE extends Script {
}
