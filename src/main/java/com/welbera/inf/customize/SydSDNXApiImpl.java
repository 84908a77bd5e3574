/*
 * Sends three requests to a signing device over the connection inherited from SydApi4j. The first
 * makes a raw signature by certificate DN or ID, the second verifies against an organization code,
 * and the third looks up certificate info from signed data. Each method builds a header/data map
 * and tags the header with a fresh PacketSN. It renders the map with its protocol class and does
 * one send and read under the instance lock. It then checks the echoed sequence number and the
 * error section before reading its result.
 */
package com.welbera.inf.customize;

import com.welbera.SydApiException;
import com.welbera.cert.X509;
import com.welbera.proto.Packet;
import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;
import com.welbera.trans.PacketSN;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import gallador.welbera.main.SydApi4j;
import gallador.welbera.main.proto.Proto8003;
import gallador.welbera.main.proto.Proto8004;
import gallador.welbera.main.proto.Proto8012;

/**
 * 定制方法
 */
public class SydSDNXApiImpl extends SydApi4j  implements SydSDNXApi{

    /**
     * 裸签
     */
    @Override
    public String nakedSign(byte[] orgData,String sCertDN) {
        Proto8003 proto = new Proto8003();
        // The DN field is a fixed 256 bytes. The GBK-encoded name is copied to its front and the
        // rest stays zero, so a name longer than 256 bytes makes arraycopy throw.
        byte[] dn = new byte[256];
        byte[] s=null;
        try {
            s = sCertDN.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(s,0,dn,0,s.length);
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String,Object> value = new HashMap<String,Object>();
        map.put("data", value);
        PacketSN sn = PacketSN.gen();
        map.put("header", sn.getSn().array());
        value.put("signatureDataType$option", 1);
        value.put("DN",dn);
        value.put("signData", orgData);
        ByteBuffer bb = proto.rend(map);
        // All three methods lock on this instance across send and read, so no other call on the
        // same object can slip a request in between, and the read gets this request's reply.
        synchronized (this) {
            bb = syncRead(syncSend(bb));
        }
        Packet p = proto.parse(bb);
        Map<String,Object> ret = p.toMap();

        // The reply header must echo the sequence number that was sent; any other value is raised
        // as code -4.
        if (!Arrays.equals(sn.getSn().array(), ((PacketSection) ret.get("header")).getBytes())) {
            throw new SydApiException("包序号不匹配", -4);
        }
        ret = (Map<String, Object>) ret.get("data");
        PacketSection error = (PacketSection) ret.get("error");
        byte[] be = error.getBytes();
        // The XOR is non-zero only when the first two error bytes differ. That case is thrown with
        // the device's info text and integer code; otherwise the call succeeded.
        if ((be[0] ^ be[1]) != 0) {
            throw new SydApiException(error.getInfo(), error.autoInt());
        }
        // The raw signature bytes are handed back Base64-encoded.
        return Util.encodeBase64(((PacketSection) ret.get("signature")).getBytes());
    }



    /**
     * 机构代码验签
     */
    @Override
    public  boolean SYD_NakedVerify(byte[] orgData, String signValue, String organizationNum) {
        Proto8004 proto = new Proto8004();
        byte[] bs=new byte[256];

        HashMap<String, Object> packet = new HashMap<String, Object>();
        HashMap<String,Object> data=new HashMap<String, Object>();
        packet.put("data", data);
        PacketSN sn = PacketSN.gen();
        packet.put("header",sn.getSn().array());
        data.put("signatureDataType$option", 2);
        data.put("organizationNum",organizationNum);
        data.put("odata",orgData);
        // The signature is Base64-decoded before sending, matching what nakedSign returns.
        data.put("signature", Util.decodeBase64(signValue));
        data.put("returnSign$option", 0);
        ByteBuffer bb = proto.rend(packet);
        synchronized (this){
            bb=syncRead(syncSend(bb));
        }
        Packet p = proto.parse(bb,packet);
        Map<String,Object> ret = p.toMap();
        if(!Arrays.equals(sn.getSn().array(),((PacketSection)ret.get("header")).getBytes())) {
            throw new SydApiException("包序号不匹配",-4);
        }

        ret= (Map<String, Object>) ret.get("data");
        PacketSection error=(PacketSection)ret.get("error");
        byte[] be=error.getBytes();
        if(( be[0]^be[1])!=0) {
            throw new SydApiException(error.getInfo(),error.autoInt());
        }
        // Never returns false: every failure surfaces as a SydApiException.
        return true;
    }


    /**
     * 获取证书扩展信息
     */
    @Override
    public X509 SYD_Get_X509_CertInfo_HA(String bNumber, byte[] orgData, String sign) {
        Proto8012 proto = new Proto8012();

        HashMap<String, Object> packet = new HashMap<String, Object>();
        HashMap<String,Object> data=new HashMap<String, Object>();
        packet.put("data", data);
        PacketSN sn = PacketSN.gen();
        packet.put("header", sn.getSn().array());
        data.put("originData",orgData);
        // Unlike SYD_NakedVerify, the signature string is sent as its default-charset bytes, not
        // Base64-decoded.
        data.put("signData",sign.getBytes());
        data.put("flag$option",2);
        data.put("organizationNum",bNumber);


        ByteBuffer bb= proto.rend(packet);
        synchronized (this){
            bb=syncRead(syncSend(bb));
        }
        Packet p=proto.parse(bb,packet);
        Map<String,Object> ret = p.toMap();
        if(!Arrays.equals(sn.getSn().array(),((PacketSection)ret.get("header")).getBytes())) {
            throw new SydApiException("包序号不匹配",-4);
        }
        ret= (Map<String, Object>) ret.get("data");
        PacketSection error=(PacketSection)ret.get("error");
        byte[] be=error.getBytes();
        if(( be[0]^be[1])!=0) {
            throw new SydApiException(error.getInfo(),error.autoInt());
        }
        PacketSection info=(PacketSection)ret.get("info");
        byte[] pCertInfo=info.getBytes();
        // The info bytes are decoded with the platform default charset and passed to the inherited
        // GetX509CertInfo.
        return GetX509CertInfo(new String(pCertInfo));
    }

}
