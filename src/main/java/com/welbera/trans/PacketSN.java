/*
 * Hands out packet sequence numbers per device ID. gen finds or creates that ID's SN counter in a
 * shared map and pairs the counter's next 8-byte value with the ID. The request methods send this
 * value and compare it with the header echoed in the reply.
 */
package com.welbera.trans;

import com.welbera.proto.Util;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

public class PacketSN {
    private static ConcurrentHashMap<String,SN> keeper=new ConcurrentHashMap<String, SN>();
    private ByteBuffer sn;
    private String devid;

    /**
     * 每个devid拥有独立的包序号计数器
     * @param devid
     * @return 返回包含有唯一包序号的对象
     */
    public static PacketSN gen(String devid){
        SN sn=keeper.get(devid);
        if(sn==null) {
            synchronized (PacketSN.class){
                // Re-checking under the class lock stops two threads that both missed the map from
                // each creating a counter for the same ID and issuing duplicate numbers.
                SN snCheck=keeper.get(devid);
                if(snCheck==null){
                    keeper.put(devid,new SN());
                    sn=keeper.get(devid);
                }else{
                    sn=snCheck;
                }
            }
        }
        return new PacketSN(sn.next(),devid);
    }

    /**
     * 默认 devid="default"
     * @return 返回包含有唯一包序号的对象
     */
    public static PacketSN gen(){
        return gen("default");
    }

    public PacketSN(ByteBuffer sn,String devid) {
        this.sn=sn;
        this.devid=devid;
    }

    public ByteBuffer getSn(){
        return sn;
    }

    public String getDevid(){
        return devid;
    }

    /**
     * @return 返回唯一包id
     */
    public String getGlobalId(){
        return devid+"-"+ Util.bytes2HexString(sn.array());
    }
}
