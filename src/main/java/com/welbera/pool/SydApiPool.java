package com.welbera.pool;

import com.welbera.SydApi;
import com.welbera.SydApiException;
import com.welbera.proxy.ProxyInvocationHandler;

import gallador.welbera.main.SydApi4j;

/**
 * SydApi池,按线程管理加密机连接
 */
public class SydApiPool extends ThreadBasedConnectPool<SydApi> {
  private HsmLinkInfo[] linkInfos;
  
  public SydApiPool(HsmLinkInfo[] linkInfos) {
    this.linkInfos = linkInfos;
  }
  
  public SydApiPool(PoolConfig config,HsmLinkInfo[] linkInfos) {
    super(config);
    this.linkInfos = linkInfos;
  }


  @Override
  protected SydApi initialValue() {
    // A device that fails to connect is skipped and leaves a null slot, which check() later tries
    // to reconnect. Only all devices failing throws.
    SydApi4j[] apis = new SydApi4j[linkInfos.length];
    boolean connected = false;
    for (int i = 0; i < apis.length; i++) {
      HsmLinkInfo hsm = linkInfos[i];
      try {
    	SydApi4j api =  new SydApi4j();
        apis[i] = (SydApi4j) api.connect(hsm.getPcIp(), hsm.getiPort(), null,hsm.getiConnectTimeOut(), hsm.getiDealTimeOut());
        connected = true;
      } catch (Exception e) {
      }
    }
    if(!connected){
      throw new SydApiException("连接错误", -1);
    }
    ProxyInvocationHandler proxyInvocationHandler = new ProxyInvocationHandler(apis, linkInfos, false);
    return  proxyInvocationHandler.getProxy();
  }


  @Override
  protected void afterInit(ObjectInPool oip, SydApi api) {
    // Links the proxy's handler to this thread's pool entry.
    ProxyInvocationHandler handler = (ProxyInvocationHandler) api.getProxyHandler();
    handler.setObjectInPool(oip);
  }
  
  /**
   * 设备全部连接失效了才失效
   */
  @Override
  public boolean check(SydApi s) {
    boolean ret = super.check(s);
    if(!ret) return false;
    ProxyInvocationHandler o = (ProxyInvocationHandler) s.getProxyHandler();
    try {

		SydApi4j[] hsms = o.getApis();
		boolean canUse = false;
		for (int i = 0, length = hsms.length; i < length; i++) {

			// 连本身序号对应的加密机
			if (hsms[i] != null) { // health check
				// The sweep thread probes a device that another thread may be using, so the probe
				// runs under that device's lock, on the connection taken here even if the owner's
				// reconnect replaces the slot meanwhile.
				SydApi4j probed = hsms[i];
				synchronized (probed) {
					try {
						probed.GenerateRandom(1);
						canUse = true;
					} catch (Exception e) {
						//加密机出错则置空,下一轮检查时重新连接
						e.printStackTrace();
						try {
							probed.disconnect();
						} catch (Exception ex) {
						}
						hsms[i] = null;
					}
				}

			}  else { // re-connect
				HsmLinkInfo[] infos = o.getApisInfos();
				HsmLinkInfo hsm = infos[i];
				try {
					SydApi4j hsm4j = new  SydApi4j();
					hsms[i] = (SydApi4j) hsm4j.connect(hsm.getPcIp(), hsm.getiPort(), null, hsm.getiConnectTimeOut(),
							hsm.getiDealTimeOut());
					canUse = true;
				} catch (Exception e) {
					//不做任何处理，下一轮还去连本序号的加密机
				}
			}
		}

		// True if at least one device answered or reconnected. An empty device array gives false.
		return canUse;
	} catch (Exception e) {
		return false;
	}
  }

  @Override
  protected void free( SydApi o){
	if(o != null)	{
		// Called only after the entry has left the map. The proxy's disconnect keeps long-link
		// connections open, so the handler closes them.
		((ProxyInvocationHandler) o.getProxyHandler()).disconnect();
	}

  }
}
