/*
 * Declares SM3 hashing, keyed or plain, plus MAC calculation, MAC checking and PBOC MAC
 * calculation, as methods that an implementation must supply.
 */
package com.welbera.inf.cryption;

public interface SydHashApi   {
	 


    byte[] SM3Hash(String inKeyName, byte[] Sop, int keyfc, byte[] AbyUserID) ;
    
    byte[] SM3Hash(String keyName, String signPath, byte[] sourceData);
	    
        byte[] SM3Hash(String inKeyName, byte[] Sop) ;

        
    byte[] SM3Hash (byte[] sourceData);
 
    byte[] MACCalc (int alg,  int inKeyIndex, int keyfc,  int retkeyfc,String keyName, byte[] Sop);
		
	String MACCalc (int alg,  int inKeyIndex, String inKeyName, int optfs, byte[] sourceData, int macLen);

	/**
	 * Returns nothing, so the outcome reaches the caller only through whether it throws.
	 */
	void MACCheck (int alg,  int inKeyIndex, String keyName, int optfs, byte[] sourceData, String macRef);
	
	String calcPBOCMAC (int mkFlag, int alg, String mkSAvValue, byte[] panData,  int panSeqNo,  byte[] initVec);
    

 
}
