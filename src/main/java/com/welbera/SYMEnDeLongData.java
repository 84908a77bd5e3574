/*
 * Runs one SM4 CBC encryption or decryption of long data in chunks through
 * SydApi4j.SM4EncDecDataCBC. The caller sets the key and format fields with the chained setters,
 * picks a direction with en() or de(), feeds chunks through update, and then ends with a single
 * calc. After that the instance is spent, and both methods throw code 370000. Between calls the iv
 * field carries the chaining value returned by the server, and data holds the latest output.
 */
package com.welbera;

import com.welbera.trans.Alg;
import com.welbera.trans.FullMode;
import com.welbera.trans.RoundMode;

import gallador.welbera.main.SydApi4j;

public class SYMEnDeLongData {
	private SydApi4j api;
	private String key = "";
	private String keyValue = "";
	private int keyType = 0;
	private int inType = 0;
	private int outType = 0;
	/**
	 * Each update replaces this with the response's "iv", so all chunks must go through one
	 * instance in order.
	 */
	private byte[] iv = new byte[0];
    private Alg alg = null;
    private RoundMode roundMode = null;
    private FullMode fullMode = null;
	private byte[] data = null;
    /**
     * Gives stage 1 for the first update and 2 afterwards, while isFinal, set by calc, blocks any
     * further update or calc.
     */
    private boolean isFirst = true;
	private boolean isFinal = false;
	private boolean isEn = true;

	public RoundMode getRoundMode() {
		return roundMode;
	}

	public SYMEnDeLongData setRoundMode(RoundMode roundMode) {
		this.roundMode = roundMode;
		return this;
	}

	public FullMode getFullMode() {
		return fullMode;
	}

	public SYMEnDeLongData setFullMode(FullMode fullMode) {
		this.fullMode = fullMode;
		return this;
	}

    public byte[] getIv() {
        return iv;
    }

    public SYMEnDeLongData setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public Alg getAlg() {
		return alg;
	}

	public void setAlg(Alg alg) {
		this.alg = alg;
	}

	public int getKeyType() {
		return keyType;
	}

	public SYMEnDeLongData setKeyType(int keyType) {
		this.keyType = keyType;
		return this;
	}

	public int getInType() {
		return inType;
	}

	public SYMEnDeLongData setInType(int inType) {
		this.inType = inType;
		return this;
	}

	public int getOutType() {
		return outType;
	}

	public SYMEnDeLongData setOutType(int outType) {
		this.outType = outType;
		return this;
	}

	public SYMEnDeLongData(SydApi4j api, Alg alg, RoundMode roundMode, FullMode fullMode) {
		this.api = api;
		this.alg = alg;
		this.roundMode = roundMode;
		this.fullMode = fullMode;
	}

	public String getKey() {
		return key;
	}

	public SYMEnDeLongData setKey(String key) {
		this.key = key;
		return this;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public SYMEnDeLongData setKeyValue(String keyValue) {
		this.keyValue = keyValue;
		return this;
	}

	public SYMEnDeLongData en() {
		isEn = true;
		return this;
	}

	public SYMEnDeLongData de() {
		isEn = false;
		return this;
	}

	public byte[] update(byte[] data) {
		if (isFinal) {
			throw new SydApiException("此时已经不能再更新", 370000);
		} else {
			if (isEn) {
				// Only keyType, keyValue, inType, outType, the chunk and iv reach the server.
				RetWrap en = api.SM4EncDecDataCBC(isEn, keyType, keyValue, inType, outType, data, this.iv, isFirst ? 1 : 2);
				this.data = (byte[]) en.get("msg_all");
				iv = (byte[])en.get("iv");
			} else {
				RetWrap de = api.SM4EncDecDataCBC(isEn, keyType, keyValue, inType, outType, data, this.iv, isFirst ? 1 : 2);
				this.data = (byte[]) de.get("msg_all");
				iv = (byte[])de.get("iv");
			}
		}
		isFirst = false;
		return this.data;
	}

	public byte[] calc(byte[] lastData) {
		return calc(lastData, lastData.length);
	}

	/**
	 * Only the first len bytes of lastData are sent, and a len below 0 becomes 0. A len larger
	 * than the array makes arraycopy throw. For example, 20 bytes with len 16 sends the first 16.
	 */
	public byte[] calc(byte[] lastData, int len) {
		if(isFinal) {
			throw new SydApiException("此时已经不能再计算", 370000);
		}
		byte[] last = null;
		if (len < 0) {
			len = 0;
		}
		if (lastData.length == 0) {
			last = new byte[0];
		} else if (lastData.length == len) {
			last = lastData;
		} else {
			last = new byte[len];
			System.arraycopy(lastData, 0, last, 0, len);
		}
		// This is set before the server call, so a failing call still leaves the instance final.
		isFinal = true;
		// Stage 3 closes a chain opened by update. Stage 0 does the whole job in one call when no
		// earlier update stored output.
		int block = 3;
		if (data == null) {
			block = 0;
		}
		// With an empty last chunk no call is made, and the output of the last update, or null, is
		// returned.
		if (last.length > 0) {
			if (isEn) {
				data = (byte[]) api.SM4EncDecDataCBC(isEn, keyType, keyValue, inType, outType, last, this.iv, block).get("msg_all");
			} else {
				data = (byte[]) api.SM4EncDecDataCBC(isEn, keyType, keyValue, inType, outType, last, this.iv, block).get("msg_all");
			}
		}
		return data;
	}
}
