/*
 * Holds one device endpoint with its address, port, connect timeout and deal timeout, set once in
 * the constructor with no setters. mutiHsmLinkInfo builds one per address and shares one total
 * deal timeout evenly among them.
 */
package com.welbera.pool;

public class HsmLinkInfo {

	private String pcIp;
	private int iPort;
	private int iConnectTimeOut;
	private int  iDealTimeOut;
    
    public HsmLinkInfo (String pcIp,int iPort,int iConnectTimeOut,int iDealTimeOut){
    		this.pcIp = pcIp;
    		this.iPort = iPort;
    		this.iConnectTimeOut = iConnectTimeOut;
    		this.iDealTimeOut = iDealTimeOut;
    		
    }
    
    public static HsmLinkInfo[] mutiHsmLinkInfo(String [] pcIpList,int [] iPortList,int iConnectTimeOut,int iAllDealTimeOut){
		// Addresses and ports are paired by index, so both arrays must be the same length.
		if(pcIpList == null || iPortList == null || pcIpList.length != iPortList.length) throw new IllegalArgumentException("入参错误");
		if(iAllDealTimeOut  < pcIpList.length)  throw new IllegalArgumentException("入参错误");
		
		// Integer division: 10000 over 3 devices gives 3333 each and drops the remainder. The
		// check above keeps each share at least 1.
		int iDealTimeOut = iAllDealTimeOut / pcIpList.length;
		
		HsmLinkInfo[] hsms = new HsmLinkInfo[pcIpList.length];
		
		for(int i = 0 ; i < pcIpList.length;i++){
			hsms[i] = new HsmLinkInfo( pcIpList[i], iPortList[i], iConnectTimeOut, iDealTimeOut);
		}
		
		return hsms;
	}
    
	public String getPcIp() {
		return pcIp;
	}
	
	public int getiPort() {
		return iPort;
	}

	public int getiConnectTimeOut() {
		return iConnectTimeOut;
	}

	public int getiDealTimeOut() {
		return iDealTimeOut;
	}
	

}
