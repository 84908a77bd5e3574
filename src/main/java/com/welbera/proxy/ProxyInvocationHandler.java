/*
 * Routes every call on a SydApi proxy to one of several SydApi4j connections, trying them in array
 * order and moving to the next one when a call fails with a negative return code. When a pass over
 * all connections fails, autoFix reconnects each slot from the saved HsmLinkInfo entries and the
 * call is retried once. If that also fails, every connection is closed, apis is cleared and the
 * last error is thrown, so the next call reconnects first. Methods named in clusterFuncs run on
 * every connection instead of only the first one that works. In long-link mode calls lock the
 * connection object, sharing that lock with closeQuietly, and stamp the pool entry through oip,
 * which must be set first.
 */
package com.welbera.proxy;

import com.welbera.SydApi;
import com.welbera.SydApiException;
import com.welbera.pool.HsmLinkInfo;
import com.welbera.pool.ObjectInPool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import gallador.welbera.main.SydApi4j;

/**
 * 动态代理，将 SydApi 接口的调用分发到各加密机连接上执行
 */
public class ProxyInvocationHandler implements InvocationHandler
{

    /**
     * Connections tried in array order; a null slot is skipped, and the whole array is set to null
     * after a failed retry so the next call rebuilds it.
     */
    private SydApi4j[] apis;
    /**
     * Address and timeouts per slot, read by autoFix to reconnect slot i from entry i; the
     * one-argument constructor leaves it null.
     */
    private HsmLinkInfo[] apisInfos;

    /**
     * Method names refused on the proxy; the stored exception object itself is thrown, shared by
     * every call.
     */
    private static Map<String, SydApiException> innerFuncs = new HashMap<>();
    /**
     * Method names that must succeed on every connection, each mapped to the exception thrown when
     * a connection is missing or rejects the call.
     */
    private static Map<String, SydApiException> clusterFuncs = new HashMap<>();

    /**
     * Set at class load when the system property com.welbera.sydapi4j.debug is exactly "true"; it
     * only controls printing of swallowed exceptions.
     */
    private static boolean debug = false;

    /**
     * True unless the three-argument constructor says otherwise; in short-link mode a proxied
     * disconnect closes every connection, while in long-link mode calls lock each connection and
     * update oip.
     */
    private boolean isShortLinkMode = true;
    private ObjectInPool oip = null;

    static
    {
        innerFuncs.put("connect", new SydApiException("集群连接模式,不需要该连接", 0));

        clusterFuncs.put("deleteCert", new SydApiException("集群删除证书失败", 56307));
        clusterFuncs.put("SYD_Get_X509_CertInfo_HA", new SydApiException("集群导入证书失败", 56300));
        clusterFuncs.put("importCert", new SydApiException("集群导入证书失败", 56300));
        clusterFuncs.put("importCertAddHT", new SydApiException("集群导入证书失败", 56300));

        String d = System.getProperty("com.welbera.sydapi4j.debug");
        if ("true".equals(d))
        {
            debug = true;
        }
    }

    public ObjectInPool getObjectInPool()
    {
        return oip;
    }

    public void setObjectInPool(ObjectInPool oip)
    {
        this.oip = oip;
    }

    public ProxyInvocationHandler(SydApi4j[] apis)
    {
        super();
        this.apis = apis;
    }

    public ProxyInvocationHandler(SydApi4j[] apis, HsmLinkInfo[] info,
            boolean isShortLinkMode)
    {
        super();
        this.apis = apis;
        this.apisInfos = info;
        this.isShortLinkMode = isShortLinkMode;
    }

    public SydApi4j[] getApis()
    {
        return apis;
    }

    public HsmLinkInfo[] getApisInfos()
    {
        return apisInfos;
    }

    public SydApi getProxy()
    {
        // The proxy implements only SydApi, and every method called on it, including disconnect,
        // lands in invoke.
        SydApi api = (SydApi) Proxy.newProxyInstance(SydApi4j.class.getClassLoader(), new Class[] { SydApi.class }, this);
        return api;
    }

    // 所有对象执行断开连接
    public void disconnect()
    {

        try
        {
            if (this.apis == null)
            {
                return;
            }

            for (SydApi4j api4j : this.apis)
            {
                closeQuietly(api4j);
            }
        } catch (Exception e2)
        {
            if (debug)
                e2.printStackTrace();
        }
    }

    /**
     * Closes a connection that failed or was replaced. A call another thread is running on it ends
     * first; a later call on it fails with -1.
     */
    private static void closeQuietly(SydApi4j api)
    {
        try
        {
            if (api != null)
                synchronized (api)
                {
                    api.disconnect();
                }
        } catch (Exception e)
        {
            if (debug)
                e.printStackTrace();
        }
    }

    /**
     * Opens a fresh connection for each info entry into the same index and closes the old one only
     * after the new one is stored; a failed connect leaves the old slot untouched. Example: with
     * three entries where only the second host answers, slot 1 is replaced and the method returns;
     * if none answers it throws SydApiException(-9).
     */
    private void autoFix()
    {

        boolean canUse = false;

        HsmLinkInfo[] infos = getApisInfos();

        // 连接全部失效后重新分配连接数组
        if (apis == null)
        {
            // Sized from infos, so slot i pairs with infos[i].
            apis = new SydApi4j[infos.length];
        }

        // 遍历进行连接
        for (int i = 0; i < infos.length; i++)
        {

            HsmLinkInfo info = infos[i];
            try
            {

                SydApi4j old = apis[i];
                apis[i] = (SydApi4j) new SydApi4j().connect(info.getPcIp(), info.getiPort(), null, info.getiConnectTimeOut(),
                        info.getiDealTimeOut());
                closeQuietly(old);
                canUse = true;
            } catch (Exception e1)
            {// 不抛出异常

            }
        }

        if (!canUse)
            throw new SydApiException(-9);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {

        // Error thrown at the end when no connection ran the call, e.g. when every slot is null;
        // otherwise it is replaced by the last negative-code exception seen.
        SydApiException le = new SydApiException(-9);

        String mName = method.getName();

        // These two calls are answered by the handler itself and never reach a connection;
        // getProxyHandler lets callers reach this handler's apis and infos.
        if ("setProxyInPool".equals(mName))
        {
            return null;
        } else if ("getProxyHandler".equals(mName))
        {
            return this;
        }

        // 规避
        if ("disconnect".equals(mName))
        {
            // Long-link connections stay open for the thread's next call; the pool closes them
            // when it frees the entry.
            if (isShortLinkMode)
                disconnect();
            // Returned as the call's result with apis kept, so after a short-link disconnect the
            // next call fails on the closed connections with a negative code and goes through
            // autoFix.
            return 0;
        }

        // 内部方法
        if (innerFuncs.containsKey(method.getName()))
        {
            throw innerFuncs.get(method.getName());
        }

        if (this.apis == null)
        {
            // apis is null after a call exhausted both passes, so connections are rebuilt before
            // anything runs; this throws SydApiException(-9) if no host accepts.
            autoFix();
        }

        // 设置执行时间
        if (!isShortLinkMode)
            oip.updateLastUseTime();

        // 集群方法
        if (clusterFuncs.containsKey(mName))
        {

            // 集群方法先在所有服务器上执行
            Object clusterRet = null;
            // Tracks whether any connection ran the method, since clusterRet alone cannot tell a
            // null result from no result.
            boolean clusterDone = false;
            for (SydApi4j api : apis)
            {

                // Every connection must run a cluster method. A missing slot or a SydApiException
                // throws the mapped exception, and a false result throws RuntimeException. Other
                // invocation errors are ignored. The result from the first connection that ran it
                // is returned; control falls through below only if no connection ran it.
                if (api == null)
                {
                    throw clusterFuncs.get(mName);
                }

                try
                {
                    Object ret = method.invoke(api, args);
                    if (ret instanceof Boolean)
                    {
                        if (!(boolean) ret)
                        {
                            throw new RuntimeException("执行结果错误");
                        }
                    }
                    if (!clusterDone)
                        clusterRet = ret;
                    clusterDone = true;

                } catch (InvocationTargetException e)
                {
                    if (e.getTargetException() instanceof SydApiException)
                    {
                        throw clusterFuncs.get(mName);
                    }
                }
            }
            if (clusterDone)
                return clusterRet;
        }

        // First pass, where the first connection that returns wins. A SydApiException with a
        // negative code means that connection failed, so the next one is tried; a code of zero or
        // more, or any other exception, is the call's real outcome and is thrown at once.
        try
        {
            for (SydApi4j api : this.apis)
            {

                if (api == null)
                    continue;

                if (!isShortLinkMode)
                {
                    // Long-link calls hold the connection's monitor, the same one closeQuietly
                    // takes, so a concurrent autoFix or disconnect waits for the running call.
                    // This block always returns, continues or throws, so the unlocked call below
                    // runs only in short-link mode.
                    synchronized (api)
                    {
                        try
                        {
                            return method.invoke(api, args);
                        } catch (InvocationTargetException e)
                        {
                            if (e.getTargetException() instanceof SydApiException)
                            {
                                le = (SydApiException) e.getTargetException();
                                // 异常后重连执行
                                if (le.getRetCode() < 0)
                                {
                                    continue;
                                }
                                throw le;

                            }
                            throw e.getTargetException();
                        }
                    }
                }

                try
                {
                    return method.invoke(api, args);
                } catch (InvocationTargetException e)
                {
                    if (e.getTargetException() instanceof SydApiException)
                    {
                        le = (SydApiException) e.getTargetException();
                        // 异常后重连执行
                        if (le.getRetCode() < 0)
                        {
                            continue;
                        }
                        throw le;

                    }
                    throw e.getTargetException();
                }
            }
        } catch (Exception e)
        {
            // Printed whatever the debug flag, then rethrown unchanged; this covers the
            // non-negative SydApiException and other exceptions rethrown above.
            e.printStackTrace();
            throw e;
        }

        // 再次尝试连接

        autoFix();
        // 再次进行处理

        try
        {
            // Second pass over the slots autoFix just replaced, with the same rules as the first
            // pass.
            for (SydApi4j api : this.apis)
            {

                if (api == null)
                    continue;

                if (!isShortLinkMode)
                {
                    synchronized (api)
                    {
                        try
                        {
                            return method.invoke(api, args);
                        } catch (InvocationTargetException e)
                        {
                            if (e.getTargetException() instanceof SydApiException)
                            {
                                le = (SydApiException) e.getTargetException();
                                // 异常后重连执行
                                if (le.getRetCode() < 0)
                                {
                                    continue;
                                }
                                throw le;

                            }
                            throw e.getTargetException();
                        }
                    }
                }

                // 再次测试各个服务器执行
                try
                {
                    return method.invoke(api, args);
                } catch (InvocationTargetException e)
                {
                    if (e.getTargetException() instanceof SydApiException)
                    {
                        le = (SydApiException) e.getTargetException();
                        // 异常后重连执行
                        if (le.getRetCode() < 0)
                        {
                            continue;
                        }
                        throw le;

                    }
                    throw e.getTargetException();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        // Both passes failed on every connection, so all are closed and apis dropped, and the next
        // call starts with autoFix. Example: two hosts each throwing retCode -1 in both passes end
        // here and throw that -1 exception.
        disconnect();
        this.apis = null;

        throw le;
    }
}
