/*
 * Pairs an integer status with a key handle, and the handle stays null until it is set.
 */
package com.welbera.entity;

public class SYD_SessionKey_st {

	private int iStatus;

	private SYD_KeyHandle_st hKeyHandle;

	public int getiStatus() {
		return iStatus;
	}

	public void setiStatus(int iStatus) {
		this.iStatus = iStatus;
	}

	public SYD_KeyHandle_st gethKeyHandle() {
		return hKeyHandle;
	}

	public void sethKeyHandle(SYD_KeyHandle_st hKeyHandle) {
		this.hKeyHandle = hKeyHandle;
	}
}
