package com.welbera;

import com.welbera.proto.Util;

import java.security.Key;

import gallador.welbera.main.SydApi4j;

/**
 * Holds one server connection in api; every method below except DA_OpenHsmServer needs it to be
 * set first.
 */
public class DaToSHCA {

    private SydApi api;
    private da_handle daHandle;

    public boolean DA_OpenHsmServer(da_handle daHandle, String IP, int Port) {
        try {
            // Connects with no auth code and a timeout of 10000. Only SydApiException is caught;
            // on failure api keeps its previous value.
            this.api = new SydApi4j().connect(IP, Port, null, 10000);
            return true;
        } catch (SydApiException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean DA_CloseHsmServer(da_handle daHandle) {
        // Only a disconnect result of 0 counts as success.
        if (api.disconnect() == 0) {
            return true;
        }
        return false;
    }

    public Key DA_GetSM2PublicKey(da_handle daHandle, int keyNum) {

        // The signing key (type 0) at keyNum is fetched once, as a hex string; getEncoded decodes it
        // again on each call.
        String s = api.SM2GetPublicKeyC_QX(SydApi.FOR_SIGN, keyNum);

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
        RetWrap retWrap = api.SM3Hash(1, "1234567812345678", pubKey, new byte[0], new byte[0]);
        byte[] filterData = (byte[]) retWrap.get("filterData");
        daHandle.setFilterData(filterData);
    }

    public void SM3_Updata(da_handle daHandle, byte[] InData) {

        byte[] filterData = daHandle.getFilterData();
        // The state from the previous step must be passed back. Before SM3_Init it is null.
        RetWrap retWrap = api.SM3Hash(2, "", new byte[0], InData, filterData);
        filterData = (byte[]) retWrap.get("filterData");
        daHandle.setFilterData(filterData);
    }

    public byte[] SM3_Final(da_handle daHandle) {

        byte[] filterData = daHandle.getFilterData();
        RetWrap retWrap = api.SM3Hash(3, "", new byte[0], new byte[0], filterData);
        return (byte[]) retWrap.get("hash");
    }

    public byte[] DA_SM2Sgin(da_handle daHandle, int keyNum, byte[] InData) {

        return api.detachedSign(0, InData, keyNum);
    }

    public boolean DA_SM2Verify(da_handle daHandle, byte[] InData, String SignData, byte[] sm2Pub) {

        // SignData is turned into bytes with the platform default charset.
        return api.detachedVerify(0, InData, SignData.getBytes());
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
