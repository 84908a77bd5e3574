/*
 * Builds a SydApiPool over link info made from parallel IP and port arrays, with or without a
 * PoolConfig. Each build call then hands out one SydApi taken from that pool with pool.get(), so
 * every instance the builder returns comes from the same shared pool.
 */
package gallador.welbera.main;

import com.welbera.SydApi;
import com.welbera.pool.HsmLinkInfo;
import com.welbera.pool.PoolConfig;
import com.welbera.pool.SydApiPool;

public class SydApiPoolBuilder {

    private SydApiPool pool;

    public SydApiPoolBuilder(PoolConfig config, String[] pcIpList, int[] iPortList,
                      int iConnectTimeOut, int iDealTimeOut) {
        HsmLinkInfo[] linkInfo = HsmLinkInfo.mutiHsmLinkInfo(pcIpList, iPortList, iConnectTimeOut, iDealTimeOut);
        pool = new SydApiPool(config, linkInfo);
    }

    public SydApiPoolBuilder (String[] pcIpList, int[] iPortList,
                              int iConnectTimeOut, int iDealTimeOut) {
        HsmLinkInfo[] linkInfo = HsmLinkInfo.mutiHsmLinkInfo(pcIpList, iPortList, iConnectTimeOut, iDealTimeOut);
        pool = new SydApiPool(linkInfo);
    }

    public SydApi build() {
        return pool.get();
    }

}
