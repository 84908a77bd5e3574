/*
 * Packs key-diversification parameters into a fixed 144-byte record: a padded index, an iteration
 * count, concatenated factors, up to three algorithm codes, concatenated IVs and a check type.
 */
package com.welbera.entity;

import com.welbera.util.MyUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class Struct {
    /**
     * 密钥索引号
     */
    String ucKeyIdex;
    /**
     * 迭代次数
     */
    int iKeyDivNum;
    /**
     * 分散因子
     */
    List<byte[]> ucKeyDivData;
    /**
     * 密钥算法标识
     */
    int[] iKeyDivAlg;
    /**
     * 运算时所用的初始向量
     */
    List<byte[]> ucKeyDivIv;
    /**
     * 密钥校验方式标识
     */
    int iCheckValueType;

    public int getiCheckValueType() {
        return iCheckValueType;
    }

    public void setiCheckValueType(int iCheckValueType) {
        this.iCheckValueType = iCheckValueType;
    }

    public Struct() {
    }

    /**
     * The index goes through its setter, so it gets the same zero padding as a later setUcKeyIdex
     * call.
     */
    public Struct(String ucKeyIdex, int iKeyDivNum, List<byte[]> ucKeyDivData, int[] iKeyDivAlg, List<byte[]> ucKeyDivIv, int iCheckValueType) {
        this.setUcKeyIdex(ucKeyIdex);
        this.iKeyDivNum = iKeyDivNum;
        this.setUcKeyDivData(ucKeyDivData);
        this.iKeyDivAlg = iKeyDivAlg;
        this.setUcKeyDivIv(ucKeyDivIv);
        this.iCheckValueType = iCheckValueType;
    }

    public String getUcKeyIdex() {
        return ucKeyIdex;
    }

    /**
     * Left-pads with zeros, keeps the last 8 characters, then prefixes 19 zeros, giving 27
     * characters. For example, "12" becomes "00000012", and "123456789" keeps only "23456789".
     */
    public void setUcKeyIdex(String ucKeyIdex) {
        String gId = "00000000" + ucKeyIdex;
        gId = gId.substring(gId.length() - 8);
        ucKeyIdex = "0000000000000000000" + gId;
        this.ucKeyIdex = ucKeyIdex;
    }

    public int getiKeyDivNum() {
        return iKeyDivNum;
    }

    public void setiKeyDivNum(int iKeyDivNum) {
        this.iKeyDivNum = iKeyDivNum;
    }

    public List<byte[]> getUcKeyDivData() {
        return ucKeyDivData;
    }

    public void setUcKeyDivData(List<byte[]> ucKeyDivData) {
        this.ucKeyDivData = ucKeyDivData;
    }

    public List<byte[]> getUcKeyDivIv() {
        return ucKeyDivIv;
    }

    public void setUcKeyDivIv(List<byte[]> ucKeyDivIv) {
        this.ucKeyDivIv = ucKeyDivIv;
    }

    public int[] getiKeyDivAlg() {
        return iKeyDivAlg;
    }

    public void setiKeyDivAlg(int[] iKeyDivAlg) {
        this.iKeyDivAlg = iKeyDivAlg;
    }

    /**
     * Layout: 27 index bytes plus a 0 terminator (28), count (4), factors (48), three algorithms
     * (12), IVs (48) and check type (4), which totals exactly 144. The ucKeyIdex getBytes call
     * relies on the padded index being 27 one-byte characters. Any other size makes put overflow
     * the buffer or leave it short.
     */
    public byte[] getByte(){
        ByteBuffer byteBuffer = ByteBuffer.allocate(144);
        byteBuffer.put(this.ucKeyIdex.getBytes());
        byteBuffer.put((byte) 0); // 结尾
        // The converted count is copied into a 4-byte slot. A shorter result is zero-filled at the
        // end, and a longer one makes arraycopy throw.
        byte[] bytes = MyUtil.int2ReverseByteArray(this.iKeyDivNum);
        byte[] b1 = new byte[4];
        System.arraycopy(bytes, 0, b1, 0, bytes.length);
        byteBuffer.put(b1);

        byte[] bf = new byte[48] ;
        int destPos = 0;
        byte[] bs ;
        // Factor arrays are placed back to back in the 48-byte area, and any unused tail stays
        // zero. If the lengths add up to more than 48, arraycopy throws.
        for (byte[] b:this.ucKeyDivData){
            System.arraycopy(b, 0, bf, destPos,b.length);
            destPos += b.length;
        }
        byteBuffer.put(bf);
        // Exactly three 4-byte slots are written. Missing algorithms become zeros, and entries
        // past the third are ignored.
        for(int i = 0;i<3;i++){
            if(i<this.iKeyDivAlg.length){
                bs = MyUtil.int2ReverseByteArray(MyUtil.transAlg(this.iKeyDivAlg[i]));
            }else{
                bs = new byte[4];
            }
            byte[] b2 = new byte[4];
            System.arraycopy(bs,0,b2,0,bs.length);
            byteBuffer.put(b2);
        }
        byte[] bf1 = new byte[48] ;
        destPos = 0;
        // IVs fill their own 48-byte area the same way the factors do, with the same overflow
        // limit.
        for (byte[] b:this.ucKeyDivIv){
            System.arraycopy(b, 0, bf1, destPos,b.length);
            destPos += b.length;
        }
        byteBuffer.put(bf1);
        bs = MyUtil.int2ReverseByteArray(this.iCheckValueType);
        byte[] b2 = new byte[4];
        System.arraycopy(bs,0,b2,0,bs.length);
        byteBuffer.put(b2);
        return MyUtil.bytebuffer2ByteArray(byteBuffer);
    }
}
