/*
 * Opens a connection to each IP and port pair and puts all of the resulting clients behind one
 * SydApi proxy from ProxyInvocationHandler. A host that fails to connect is skipped. A
 * SydApiException is raised only when no host connects.
 */
package gallador.welbera.main;

import com.welbera.SydApi;
import com.welbera.SydApiException;
import com.welbera.pool.HsmLinkInfo;
import com.welbera.proxy.ProxyInvocationHandler;

public class SydApiClusterBuilder {

    /**
     * Set once at class load and true only when the property is exactly "true"; it controls
     * whether each failed host prints its stack trace.
     */
    private static boolean debug = false;

    static {
        String d = System.getProperty("com.welbera.sydapi4j.debug");
        if ("true".equals(d)) {
            debug = true;
        }
    }

    public static SydApi SYD_Short_Connect_Ex(String[] pcIpList, int[] iPortList,
                                      int iConnectTimeOut, int allDealTimeOut) {
        if (pcIpList.length != iPortList.length) {
            throw new IllegalArgumentException("ip与端口数量不一致");
        }

        SydApi4j[] apis = new SydApi4j[pcIpList.length];
        // The total deal timeout is split across hosts by integer division, so 3000 over 3 hosts
        // gives 1000 each. An empty list makes this throw ArithmeticException.
        int iDealTimeOut = allDealTimeOut / pcIpList.length;
        boolean connected = false;
        for (int i = 0; i < pcIpList.length; i++) {
            try {
                // A failed host leaves its slot null and the loop moves on to the next pair.
                apis[i] = (SydApi4j) new SydApi4j().connect(pcIpList[i], iPortList[i],
                        null, iConnectTimeOut, iDealTimeOut);
                connected = true;
            } catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        if (!connected) {
            throw new SydApiException("连接错误", -1);
        }

        ProxyInvocationHandler  proxyInvocationHandler = new ProxyInvocationHandler(apis,
                HsmLinkInfo.mutiHsmLinkInfo(pcIpList, iPortList, iConnectTimeOut, allDealTimeOut), true);
        return proxyInvocationHandler.getProxy();
    }
}
