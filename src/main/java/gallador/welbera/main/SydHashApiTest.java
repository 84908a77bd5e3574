/*
 * Declares SM3 hashing and MAC operations on byte arrays. The SM3Hash overloads differ only in
 * which extra string, offset or second buffer they accept. The MAC methods select a key by group
 * or bank and an index, and MACCheck returns no value.
 */
package gallador.welbera.main;

public interface SydHashApiTest {

    public abstract byte[] SM3HashSNaId(String isoIndex, String dataDescId, byte[] pbOriData);

    public abstract byte[] SM3Hash(String hashIn, byte[] pbOriData, int iOffset, byte[] pbOriData1);

    public abstract byte[] SM3Hash(String hashIn, String returnVal, byte[] pbOriData);

    public abstract byte[] SM3Hash(String hashIn, byte[] pbOriData);

    public abstract byte[] SM3Hash(byte[] pbOriData);

    public abstract byte[] MACCalc(int group, int index, int iBlkDataLen, int decflag, String mackey, byte[] data);

    public abstract String MACCalc(int bankid, int keyindex, String macin, int requestlen, byte[] data, int i);

    public abstract void  MACCheck(int bankid, int keyindex, String macin, int keylen, byte[] data, String key);

    public abstract String calcPBOCMAC (int retype, int decflag, String macin, byte[] data, int tmpId, byte[] tmpid);
}
