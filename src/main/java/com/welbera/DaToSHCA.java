package com.welbera;

import com.welbera.proto.Util;

import java.security.Key;

import gallador.welbera.main.SydApi4j;

/**
 * Holds one server connection in key; every method below except DA_OpenHsmServer needs it to be
 * set first.
 */
public class DaToSHCA {

    private SydApi key;
    private da_handle daHandle;

    public boolean DA_OpenHsmServer(da_handle daHandle, String IP, int Port) {
        try {
            // Connects with no auth code and a timeout of 10000. Only SydApiException is caught;
            // on failure key keeps its previous value.
            SydApi key = new SydApi4j().connect(IP, Port, null, 10000);
            this.key = key;
            return true;
        } catch (SydApiException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean DA_CloseHsmServer(da_handle daHandle) {
        int disconnect = key.disconnect();
        // Only a disconnect result of 0 counts as success.
        if (disconnect == 0) {
            return true;
        }
        return false;
    }

    public Key DA_GetSM2PublicKey(da_handle daHandle, int keyNum) {

        // The signing key (type 0) at keyNum is fetched once, as a hex string; getEncoded decodes it
        // again on each call.
        String s = key.SM2GetPublicKeyC_QX(0, keyNum);

        return new Key() {

            @Override
            public String getAlgorithm() {
                return null;
            }

            @Override
            public String getFormat() {
                return null;
            }

            @Override
            public byte[] getEncoded() {
                return Util.hexString2Bytes(s);
            }
        };
    }

    /**
     * SM3 runs in three steps, mode 1, 2, then 3. The running state travels in the handle's
     * filterData, so one handle holds one hash at a time.
     */
    public void SM3_Init(da_handle daHandle, byte[] pubKey) {

        this.daHandle = daHandle;
        RetWrap retWrap = key.SM3Hash(1, "1234567812345678", pubKey, new byte[0], new byte[0]);
        byte[] filterData = (byte[]) retWrap.get("filterData");
        daHandle.setFilterData(filterData);
    }

    public void SM3_Updata(da_handle daHandle, byte[] InData) {

        byte[] filterData = daHandle.getFilterData();
        // The state from the previous step must be passed back. Before SM3_Init it is null.
        RetWrap retWrap = key.SM3Hash(2, "", new byte[0], InData, filterData);
        filterData = (byte[]) retWrap.get("filterData");
        daHandle.setFilterData(filterData);
    }

    public byte[] SM3_Final(da_handle daHandle) {

        byte[] filterData = daHandle.getFilterData();
        RetWrap retWrap = key.SM3Hash(3, "", new byte[0], new byte[0], filterData);
        byte[] hash = (byte[]) retWrap.get("hash");
        return hash;
    }

    public byte[] DA_SM2Sgin(da_handle daHandle, int keyNum, byte[] InData) {

        byte[] s = key.detachedSign(0, InData, keyNum);
        return s;
    }

    public boolean DA_SM2Verify(da_handle daHandle, byte[] InData, String SignData, byte[] sm2Pub) {

        // SignData is turned into bytes with the platform default charset.
        return key.detachedVerify(0, InData, SignData.getBytes());
    }

    public static class da_handle {

        private byte[] filterData;

        public void setFilterData(byte[] filterData) {
            this.filterData = filterData;
        }

        public byte[] getFilterData() {
            return filterData;
        }
    }

}
