/*
 * Parses a fixed-layout device status record into text fields and integer ability masks, and
 * answers whether an algorithm flag is supported. The byte constructor reads fixed offsets up to
 * byte 99, so its input needs at least 100 bytes. The remaining members are plain accessors.
 */
package com.welbera.entity;

import com.welbera.proto.Util;
import com.welbera.util.DataUtil;

public class DeviceInfo {

    private String IssuerName;
    private String DeviceName;
    private String DeviceSerial;
    private String DeviceVersion;
    private String StandardVersion;
    private int    AsymAlgAbility;
    private int    RSAMoldHeight;
    private int    SM2MoldHeight;
    private int    SymAlgAbility;
    private int    HashAlgAbility;
    private int    BufferSize;

    public DeviceInfo() {
    }

    /**
     * Returns true when every bit of alg is set within a single one of the three masks. For
     * example, SM4_ALG 0x00040000 against SymAlgAbility 0x00050000 passes. An alg of 0 always
     * passes. Flags from different masks ORed together fail unless one mask holds them all.
     */
    public boolean isAlg(int alg) {
        if (alg == (alg & this.AsymAlgAbility))
            return true;
        if (alg == (alg & this.SymAlgAbility))
            return true;
        if (alg == (alg & this.HashAlgAbility))
            return true;
        return false;
    }

    public DeviceInfo(byte[] data) {
        // The issuer is read from the first 40 bytes, and the position returned by getIndex is
        // used as its length, since the start is 0. The text uses the platform default charset.
        this.IssuerName = new String(DataUtil.catFromArr(data, 0, DataUtil.getIndex(data, 0, 40)));
        int index = DataUtil.getIndex(data, 40, 56);
        // The position getIndex finds in bytes 40 to 56, minus the start of 40, is the name
        // length.
        this.DeviceName = new String(DataUtil.catFromArr(data, 40, index - 40));
        // Only 6 bytes from offset 56 are turned into hex, so the serial string is 12 hex digits.
        this.DeviceSerial = Util.bytes2HexString(DataUtil.catFromArr(data, 56, 6));
        this.DeviceVersion = new String(DataUtil.catFromArr(data, 72, 4));
        this.StandardVersion = Util.bytes2HexString(DataUtil.catFromArr(data, 76, 4));
        this.AsymAlgAbility = DataUtil.byteToInt4(data, 80);
        // Little-endian 16-bit value, so bytes 0x00 0x01 give 256. The SM2 value comes before the
        // RSA value in the record.
        this.SM2MoldHeight = (0xff & data[84]) + ((0xff & data[85]) << 8);
        this.RSAMoldHeight = (0xff & data[86]) + ((0xff & data[87]) << 8);
        this.SymAlgAbility = DataUtil.byteToInt4(data, 88);
        this.HashAlgAbility = DataUtil.byteToInt4(data, 92);
        // Bytes 96 to 99 are reversed before byteToInt4. As a result, the buffer size is read in
        // the opposite byte order from the masks at 80, 88 and 92.
        byte[] bs = new byte[4];
        for (int i = 0; i < 4; i++) {
            bs[3 - i] = data[96 + i];
        }
        this.BufferSize = DataUtil.byteToInt4(bs, 0);
    }

    public String getIssuerName() {
        return IssuerName;
    }

    public void setIssuerName(String issuerName) {
        IssuerName = issuerName;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        DeviceSerial = deviceSerial;
    }

    public String getDeviceVersion() {
        return DeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        DeviceVersion = deviceVersion;
    }

    public String getStandardVersion() {
        return StandardVersion;
    }

    public void setStandardVersion(String standardVersion) {
        StandardVersion = standardVersion;
    }

    public int getAsymAlgAbility() {
        return AsymAlgAbility;
    }

    public void setAsymAlgAbility(int asymAlgAbility) {
        AsymAlgAbility = asymAlgAbility;
    }

    public int getRSAMoldHeight() {
        return RSAMoldHeight;
    }

    public void setRSAMoldHeight(int RSAMoldHeight) {
        this.RSAMoldHeight = RSAMoldHeight;
    }

    public int getSM2MoldHeight() {
        return SM2MoldHeight;
    }

    public void setSM2MoldHeight(int SM2MoldHeight) {
        this.SM2MoldHeight = SM2MoldHeight;
    }

    public int getSymAlgAbility() {
        return SymAlgAbility;
    }

    public void setSymAlgAbility(int symAlgAbility) {
        SymAlgAbility = symAlgAbility;
    }

    public int getHashAlgAbility() {
        return HashAlgAbility;
    }

    public void setHashAlgAbility(int hashAlgAbility) {
        HashAlgAbility = hashAlgAbility;
    }

    public int getBufferSize() {
        return BufferSize;
    }

    public void setBufferSize(int bufferSize) {
        BufferSize = bufferSize;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "IssuerName='" + IssuerName + '\'' +
                ", DeviceName='" + DeviceName + '\'' +
                ", DeviceSerial='" + DeviceSerial + '\'' +
                ", DeviceVersion='" + DeviceVersion + '\'' +
                ", StandardVersion='" + StandardVersion + '\'' +
                ", AsymAlgAbility=" + AsymAlgAbility +
                ", RSAMoldHeight=" + RSAMoldHeight +
                ", SM2MoldHeight=" + SM2MoldHeight +
                ", SymAlgAbility=" + SymAlgAbility +
                ", HashAlgAbility=" + HashAlgAbility +
                ", BufferSize=" + BufferSize +
                '}';
    }
}
