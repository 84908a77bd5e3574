package gallador.welbera.main.script;

/**
 * Answers ProtoA0: mode 1 (generate the key and encrypt it under a ZMK) sends zmk and keySolution
 * and gets zmkHead and zmk back; the sizes of lmk, zmk and keyCheck in the reply.
 */
public class ScriptForA0 extends Script {
    public Boolean hasZmk() {
        return underZmk();
    }

    public Boolean keySolution() {
        return underZmk();
    }


    /** lmk is as long as its scheme letter (lmkHead) says. */
    public Integer lmkLen() {
        return schemeLen("lmkHead");
    }

    public Boolean zmkHead() {
        return underZmk();
    }

    public Boolean zmk() {
        return underZmk();
    }

    /** zmk is as long as its scheme letter (zmkHead) says. */
    public Integer zmkLen() {
        return schemeLen("zmkHead");
    }

    /** The check value is 16 bytes. */
    public Integer keyCheckLen() {
        return 16;
    }

    private boolean underZmk() {
        return option("mode") == 1;
    }
}
