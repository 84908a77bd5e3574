/*
 * Groups algorithm flag bits and size limits, where byte lengths are derived from bit sizes by
 * rounding up to whole bytes.
 */
package com.welbera.constant;

public class SDFConstant {
    //software key algorithm defines
    public static final int RSA_ALG                               =0x00000100;
    public static final int SM2_ALG                               =0x00000200;
    public static final int SM1_ALG                               =0x00010000;
    public static final int SSF33_ALG                             =0x00020000;
    public static final int SM4_ALG                               =0x00040000;
    public static final int DES_ALG                               =0x00080000;
    public static final int _3DES_ALG                             =0x00100000;
    public static final int IDEA_ALG                              =0x00200000;
    public static final int AES_ALG                               =0x00400000;

    //software hash algorithm defines
    public static final int SM3_ALG                               =0x01000000;
    public static final int SMA1_ALG                              =0x02000000;
    public static final int SMA256_ALG                            =0x04000000;
    public static final int _ECCref_MAX_BITS                      =(512);
    /**
     * (512 + 7) / 8 gives 64 bytes, and the +7 rounds any partial byte up.
     */
    public static final int _ECCref_MAX_LEN                       =((_ECCref_MAX_BITS+7) / 8);
    /**
     * 640 * 8 gives 5120.
     */
    public static final int _ECCref_MAX_DATALEN                   =(640*8);
    public static final int _RSAref_MAX_BITS                      =(2048);
    public static final int _RSAref_MAX_LEN                       =((_RSAref_MAX_BITS+7) / 8);
    /**
     * Half of 2048 is 1024 bits, which the next constant turns into (1024 + 7) / 8 = 128 bytes.
     */
    public static final int _RSAref_MAX_PBITS                     =(_RSAref_MAX_BITS/2);
    public static final int _RSAref_MAX_PLEN                      =((_RSAref_MAX_PBITS+7) / 8);
    public static final int SYD_PARA_SPONSORID_MAX                =256;
}
