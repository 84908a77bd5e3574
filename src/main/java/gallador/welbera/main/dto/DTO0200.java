/*
 * Models one request/response exchange as byte-array fields and converts each side to and from a
 * string-keyed map. Req and Res each hold length, header and command arrays plus an optional
 * nested Data body that keeps a reference to its owner, so setters can be chained on Data and
 * closeBuilding returns to the owner. toSoup writes the arrays into a new HashMap, with the body
 * as a nested map under "data". fullFromSoup reads a map whose values are PacketSection objects,
 * or a nested map under "data", and stores the arrays they return. After either conversion the
 * command is present: it defaults to hex 0200 on the request side and 0201 on the response side.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the request and response types as static nested
 * classes, so each can be created without an enclosing instance.
 */
public class DTO0200
{

  //region REQUEST

  public static class Req
  {

    //region HEADERS
    private byte[] length   = null;
    /**
     * Each header field stays null until a setter or fullFromSoup assigns it, and toSoup leaves a
     * null field out of the map rather than writing a null value.
     */
    private byte[] header   = null;
    /**
     * command is the one header that toSoup and fullFromSoup never leave unset; a null here
     * becomes the default 0200 bytes in the map and on read.
     */
    private byte[] command  = null;
    //endregion HEADERS

    //region DATA
    private Data   data     = null;

    /**
     * Request body holding a single priKeyIndex array; wrapper is the Req that created it, which
     * closeBuilding hands back to finish a chained build.
     */
    public static class Data
    {
      //region body element 0
      private byte[] priKeyIndex = null;
      /**
       * Set once by the constructor and never changed; it is not written into the soup, so toSoup
       * output carries no link back to the owner.
       */
      private Req wrapper = null;

      public Data(Req wrapper){
        this.wrapper = wrapper;
      }

      public byte[] getPriKeyIndexAsBin() {
        // Returns the stored array itself, so changing its elements changes what toSoup later
        // writes.
        return this.priKeyIndex;
      }

      public String getPriKeyIndexAsStr() {
        if(this.priKeyIndex == null){ return null; }
        // Arrays.toString prints signed decimal elements, e.g. bytes 0x00 0x8F become "[0, -113]",
        // unlike the hex form below.
        return Arrays.toString(this.priKeyIndex);
      }

      public String getPriKeyIndexAsHex(){
        if(this.priKeyIndex == null){ return null; }
        // The guard makes a null field return null without calling the hex helper.
        return Util.bytes2HexString(this.priKeyIndex);
      }

      public Data setPriKeyIndex(byte[] bytes) {
        // Stores the caller's array as given, with no length check and no copy; passing null
        // removes the key from later toSoup output.
        this.priKeyIndex = bytes;
        return this;
      }
      //endregion body element 0

      public Req closeBuilding(){
        // Returns the owning Req even when this Data came from newDataBuilder and was never stored
        // in it.
        return wrapper;
      }

      public Map<String, Object> toSoup(){
        // A fresh map on each call; the value put is the raw byte array, not a PacketSection, so
        // this map does not have the value type fullFromSoup reads.
        Map<String, Object> soup = new HashMap<String, Object>();
        //region fill map
        if(this.priKeyIndex != null)
          soup.put("priKeyIndex", this.priKeyIndex);//priKeyIndex
        //endregion fill map
        return soup;
      }

      /**
       * Only overwrites priKeyIndex when the key is present, so an absent key keeps any earlier
       * value. A present key must map to a PacketSection: another type raises ClassCastException,
       * and a null value raises NullPointerException at getBytes. A null map fails at containsKey.
       */
      public Data fullFromSoup(Map<String, Object> soup){
        //region read map
        if(soup.containsKey("priKeyIndex"))
          this.priKeyIndex = ((PacketSection)soup.get("priKeyIndex")).getBytes();//priKeyIndex
        //endregion read map
        return this;
      }

    }
    //endregion DATA

    //region METHODS
    public byte[] getLengthAsBin() {
      // Like each AsBin getter here, returns the field itself with no null guard, so callers get
      // null for an unset header.
      return this.length;
    }

    public String getLengthAsStr() {
      if(this.length == null){ return null; }
      return Arrays.toString(this.length);
    }

    public String getLengthAsHex(){
      if(this.length == null){ return null; }
      return Util.bytes2HexString(this.length);
    }

    public Req setLength(byte[] bytes) {
      // Setters return this so header values can be chained, e.g. new
      // Req().setLength(a).setHeader(b).buildData().
      this.length = bytes;
      return this;
    }

    public byte[] getHeaderAsBin() {
      return this.header;
    }

    public String getHeaderAsStr() {
      if(this.header == null){ return null; }
      return Arrays.toString(this.header);
    }

    public String getHeaderAsHex(){
      if(this.header == null){ return null; }
      return Util.bytes2HexString(this.header);
    }

    public Req setHeader(byte[] bytes) {
      this.header = bytes;
      return this;
    }

    public byte[] getCommandAsBin() {
      return this.command;
    }

    public String getCommandAsStr() {
      if(this.command == null){ return null; }
      return Arrays.toString(this.command);
    }

    public String getCommandAsHex(){
      if(this.command == null){ return null; }
      return Util.bytes2HexString(this.command);
    }

    public Req setCommand(byte[] bytes) {
      this.command = bytes;
      return this;
    }
    //endregion

    //region DATA METHODS
    public Data buildData(){
      // Replaces any existing body with an empty one and stores it, so a second call discards
      // values set through the first Data.
      this.data = new Data(this);
      return this.data;
    }

    public Data newDataBuilder(){
      // Creates a body linked back to this Req but does not store it in data, so toSoup and
      // getData do not see it; only buildData and fullFromSoup assign data.
      return new Data(this);
    }

    public Data getData(){
      // Null until buildData runs or fullFromSoup reads a map that holds "data".
      return this.data;
    }
    //endregion DATA METHODS

    //region SOUPERS
    public Map<String, Object> toSoup(){
      // Keys are written only for non-null fields, except command; values are the byte arrays
      // themselves and the body becomes a nested map.
      Map<String, Object> soup = new HashMap<String, Object>();
      //region fill map
      if(this.length  != null)
        soup.put("length",  this.length );
      if(this.header  != null)
        soup.put("header",  this.header );
      // The default is written first and then replaced if command is set, so the map always holds
      // a command; an unset command yields the bytes of hex 0200.
      soup.put("command", Util.hexString2Bytes("0200"));//default "0200"
      if(this.command != null)
        soup.put("command", this.command);//command
      //region DATA SOUP
      if(this.data    != null)
        soup.put("data",   this.data.toSoup());
      //endregion
      //endregion fill map
      return soup;
    }

    /**
     * Fills this same Req in place and returns it; fields whose keys are missing keep their
     * current values, except command, which is reset before its check. The "data" value is cast
     * unchecked to a map and read into a new Data, replacing any existing body.
     */
    public Req fullFromSoup(Map<String, Object> soup){
      //region read map
      if(soup.containsKey("length"))
        this.length = ((PacketSection)soup.get("length")).getBytes();
      if(soup.containsKey("header"))
        this.header = ((PacketSection)soup.get("header")).getBytes();
      //command defaults to "0200"
      this.command  = Util.hexString2Bytes("0200");
      // Because command was reset to the default just before this test, a map lacking "command"
      // leaves 0200 rather than an earlier value.
      if(soup.containsKey("command"))
        this.command = ((PacketSection)soup.get("command")).getBytes();//command
      //region DATA READER
      if(soup.containsKey("data"))
        this.data   = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
      //endregion
      //endregion read map
      return this;
    }
    //endregion SOUPERS

  }//Req
  //endregion REQUEST

  //region RESPONSE
  public static class Res
  {

    //region HEADERS
    private byte[] length   = null;
    private byte[] header   = null;
    /**
     * Same header layout as the request; toSoup and fullFromSoup default command to 0201 here
     * instead of 0200.
     */
    private byte[] command  = null;
    //endregion HEADERS

    //region DATA
    private Data   data     = null;

    /**
     * Response body with an error code and a publicKey array, plus helpers that turn the error
     * bytes into a Chinese text or an index that lines up with ErrorOptions.
     */
    public static class Data
    {
      //region body element 0
      public enum ErrorOptions{
        /**
         * Constants are declared in code order 0001 through 0030, 48 in all, so each ordinal is
         * its code minus one, e.g. the constant for 000A has ordinal 9. getErrorOptionIndex
         * returns literal indexes equal to these ordinals, so reordering or inserting constants
         * here would make them disagree.
         */
        OPV未知错误                     (Util.hexString2Bytes("0001")),
        OPV不支持的接口调用               (Util.hexString2Bytes("0002")),
        OPV与设备通信失败                (Util.hexString2Bytes("0003")),
        OPV运算模块无响应                (Util.hexString2Bytes("0004")),
        OPV打开设备失败                 (Util.hexString2Bytes("0005")),
        OPV创建会话失败                 (Util.hexString2Bytes("0006")),
        OPV无私钥使用权限               (Util.hexString2Bytes("0007")),
        OPV不存在的密钥调用              (Util.hexString2Bytes("0008")),
        OPV不支持的算法调用              (Util.hexString2Bytes("0009")),
        OPV不支持的算法模式调用           (Util.hexString2Bytes("000A")),
        OPV公钥运算失败                 (Util.hexString2Bytes("000B")),
        OPV私钥运算失败                 (Util.hexString2Bytes("000C")),
        OPV签名运算失败                 (Util.hexString2Bytes("000D")),
        OPV验证签名失败                 (Util.hexString2Bytes("000E")),
        OPV对称算法运算失败              (Util.hexString2Bytes("000F")),
        OPV多步运算步骤错误              (Util.hexString2Bytes("0010")),
        OPV文件长度超出限制              (Util.hexString2Bytes("0011")),
        OPV指定的文件不存在              (Util.hexString2Bytes("0012")),
        OPV文件起始位置错误              (Util.hexString2Bytes("0013")),
        OPV密钥类型错误                 (Util.hexString2Bytes("0014")),
        OPV密钥错误                    (Util.hexString2Bytes("0015")),
        OPVECC加密数据错误             (Util.hexString2Bytes("0016")),
        OPV随机数产生失败                (Util.hexString2Bytes("0017")),
        OPV私钥使用权限获取失败           (Util.hexString2Bytes("0018")),
        OPVMAC运算失败                  (Util.hexString2Bytes("0019")),
        OPV指定文件已存在               (Util.hexString2Bytes("001A")),
        OPV文件写入失败                 (Util.hexString2Bytes("001B")),
        OPV存储空间不足                 (Util.hexString2Bytes("001C")),
        OPV输入参数错误                 (Util.hexString2Bytes("001D")),
        OPV输出参数错误                 (Util.hexString2Bytes("001E")),
        OPV文件读取失败                 (Util.hexString2Bytes("001F")),
        OPV密钥协商错误                (Util.hexString2Bytes("0020")),
        OPV权限不足                   (Util.hexString2Bytes("0021")),
        OPV索引错误                   (Util.hexString2Bytes("0022")),
        OPV密钥长度错误               (Util.hexString2Bytes("0023")),
        OPV数据长度错误               (Util.hexString2Bytes("0024")),
        OPV私钥授权码长度错误          (Util.hexString2Bytes("0025")),
        OPV私钥授权码错误             (Util.hexString2Bytes("0026")),
        OPV文件为空                   (Util.hexString2Bytes("0027")),
        OPV处于错误状态               (Util.hexString2Bytes("0028")),
        OPV处于初始状态               (Util.hexString2Bytes("0029")),
        OPV私钥使用权限释放失败        (Util.hexString2Bytes("002A")),
        OPV签名公钥导出失败           (Util.hexString2Bytes("002B")),
        OPV加密公钥导出失败          (Util.hexString2Bytes("002C")),
        OPV密钥对生成失败     (Util.hexString2Bytes("002D")),
        OPV会话密钥生成失败    (Util.hexString2Bytes("002E")),
        OPV导入密钥失败    (Util.hexString2Bytes("002F")),
        OPV数字信封转换失败    (Util.hexString2Bytes("0030"));
        /**
         * Built once per constant from a four-digit hex string when the enum class loads.
         */
        private byte[] bin;
        private ErrorOptions(byte[] bin) {
          this.bin = bin;
        }
        /**
         * Returns the shared array itself; changing its elements would change the constant for
         * every caller.
         */
        public byte[] getBin(){
          return this.bin;
        }
      }
      /**
       * Raw error bytes as set or read; nothing here checks that they match an ErrorOptions
       * constant.
       */
      private byte[] error = null;
      //endregion body element 0
      //region body element 1
      private byte[] publicKey = null;
      //endregion body element 1
      private Res wrapper = null;

      public Data(Res wrapper){
        this.wrapper = wrapper;
      }

      //region body element 0
      public byte[] getErrorAsBin() {
        return this.error;
      }

      public String getErrorAsStr() {
        if(this.error == null){ return null; }
        return Arrays.toString(this.error);
      }

      public String getErrorAsHex(){
        if(this.error == null){ return null; }
        return Util.bytes2HexString(this.error);
      }

      public Data setError(byte[] bytes) {
        this.error = bytes;
        return this;
      }

      /**
       * Converts the bytes to hex on each test and compares with uppercase four-digit strings, so
       * a match needs the hex helper to yield that exact form, e.g. bytes 0x00 0x1A must give
       * "001A". Codes outside 0001 to 0030 return null, as does an unset error.
       */
      public String getErrorCn() {
        if(this.error == null){ return null; }
        if("0001".equals(Util.bytes2HexString(this.error)))
            return "未知错误";
        if("0002".equals(Util.bytes2HexString(this.error)))
            return "不支持的接口调用";
        if("0003".equals(Util.bytes2HexString(this.error)))
            return "与设备通信失败";
        if("0004".equals(Util.bytes2HexString(this.error)))
            return "运算模块无响应";
        if("0005".equals(Util.bytes2HexString(this.error)))
            return "打开设备失败";
        if("0006".equals(Util.bytes2HexString(this.error)))
            return "创建会话失败";
        if("0007".equals(Util.bytes2HexString(this.error)))
            return "无私钥使用权限";
        if("0008".equals(Util.bytes2HexString(this.error)))
            return "不存在的密钥调用";
        if("0009".equals(Util.bytes2HexString(this.error)))
            return "不支持的算法调用";
        if("000A".equals(Util.bytes2HexString(this.error)))
            return "不支持的算法模式调用";
        if("000B".equals(Util.bytes2HexString(this.error)))
            return "公钥运算失败";
        if("000C".equals(Util.bytes2HexString(this.error)))
            return "私钥运算失败";
        if("000D".equals(Util.bytes2HexString(this.error)))
            return "签名运算失败";
        if("000E".equals(Util.bytes2HexString(this.error)))
            return "验证签名失败";
        if("000F".equals(Util.bytes2HexString(this.error)))
            return "对称算法运算失败";
        if("0010".equals(Util.bytes2HexString(this.error)))
            return "多步运算步骤错误";
        if("0011".equals(Util.bytes2HexString(this.error)))
            return "文件长度超出限制";
        if("0012".equals(Util.bytes2HexString(this.error)))
            return "指定的文件不存在";
        if("0013".equals(Util.bytes2HexString(this.error)))
            return "文件起始位置错误";
        if("0014".equals(Util.bytes2HexString(this.error)))
            return "密钥类型错误";
        if("0015".equals(Util.bytes2HexString(this.error)))
            return "密钥错误";
        if("0016".equals(Util.bytes2HexString(this.error)))
            return "ECC加密数据错误";
        if("0017".equals(Util.bytes2HexString(this.error)))
            return "随机数产生失败";
        if("0018".equals(Util.bytes2HexString(this.error)))
            return "私钥使用权限获取失败";
        if("0019".equals(Util.bytes2HexString(this.error)))
            return "MAC运算失败";
        if("001A".equals(Util.bytes2HexString(this.error)))
            return "指定文件已存在";
        if("001B".equals(Util.bytes2HexString(this.error)))
            return "文件写入失败";
        if("001C".equals(Util.bytes2HexString(this.error)))
            return "存储空间不足";
        if("001D".equals(Util.bytes2HexString(this.error)))
            return "输入参数错误";
        if("001E".equals(Util.bytes2HexString(this.error)))
            return "输出参数错误";
        if("001F".equals(Util.bytes2HexString(this.error)))
            return "文件读取失败";
        if("0020".equals(Util.bytes2HexString(this.error)))
            return "密钥协商错误";
        if("0021".equals(Util.bytes2HexString(this.error)))
            return "权限不足";
        if("0022".equals(Util.bytes2HexString(this.error)))
            return "索引错误";
        if("0023".equals(Util.bytes2HexString(this.error)))
            return "密钥长度错误";
        if("0024".equals(Util.bytes2HexString(this.error)))
            return "数据长度错误";
        if("0025".equals(Util.bytes2HexString(this.error)))
            return "私钥授权码长度错误";
        if("0026".equals(Util.bytes2HexString(this.error)))
            return "私钥授权码错误";
        if("0027".equals(Util.bytes2HexString(this.error)))
            return "文件为空";
        if("0028".equals(Util.bytes2HexString(this.error)))
            return "处于错误状态";
        if("0029".equals(Util.bytes2HexString(this.error)))
            return "处于初始状态";
        if("002A".equals(Util.bytes2HexString(this.error)))
            return "私钥使用权限释放失败";
        if("002B".equals(Util.bytes2HexString(this.error)))
            return "签名公钥导出失败";
        if("002C".equals(Util.bytes2HexString(this.error)))
            return "加密公钥导出失败";
        if("002D".equals(Util.bytes2HexString(this.error)))
            return "密钥对生成失败";
        if("002E".equals(Util.bytes2HexString(this.error)))
            return "会话密钥生成失败";
        if("002F".equals(Util.bytes2HexString(this.error)))
            return "导入密钥失败";
        if("0030".equals(Util.bytes2HexString(this.error)))
            return "数字信封转换失败";
        // Reached for any code without a text, such as 0000 or an array of another length.
        return null;
      }

      /**
       * Uses the same comparisons as getErrorCn but returns the code value minus one: 0001 gives
       * 0, 000A gives 9, 0030 gives 47.
       */
      public Integer getErrorOptionIndex() {
        if(this.error == null){ return null; }
        if("0001".equals(Util.bytes2HexString(this.error)))
            return 0;
        if("0002".equals(Util.bytes2HexString(this.error)))
            return 1;
        if("0003".equals(Util.bytes2HexString(this.error)))
            return 2;
        if("0004".equals(Util.bytes2HexString(this.error)))
            return 3;
        if("0005".equals(Util.bytes2HexString(this.error)))
            return 4;
        if("0006".equals(Util.bytes2HexString(this.error)))
            return 5;
        if("0007".equals(Util.bytes2HexString(this.error)))
            return 6;
        if("0008".equals(Util.bytes2HexString(this.error)))
            return 7;
        if("0009".equals(Util.bytes2HexString(this.error)))
            return 8;
        if("000A".equals(Util.bytes2HexString(this.error)))
            return 9;
        if("000B".equals(Util.bytes2HexString(this.error)))
            return 10;
        if("000C".equals(Util.bytes2HexString(this.error)))
            return 11;
        if("000D".equals(Util.bytes2HexString(this.error)))
            return 12;
        if("000E".equals(Util.bytes2HexString(this.error)))
            return 13;
        if("000F".equals(Util.bytes2HexString(this.error)))
            return 14;
        if("0010".equals(Util.bytes2HexString(this.error)))
            return 15;
        if("0011".equals(Util.bytes2HexString(this.error)))
            return 16;
        if("0012".equals(Util.bytes2HexString(this.error)))
            return 17;
        if("0013".equals(Util.bytes2HexString(this.error)))
            return 18;
        if("0014".equals(Util.bytes2HexString(this.error)))
            return 19;
        if("0015".equals(Util.bytes2HexString(this.error)))
            return 20;
        if("0016".equals(Util.bytes2HexString(this.error)))
            return 21;
        if("0017".equals(Util.bytes2HexString(this.error)))
            return 22;
        if("0018".equals(Util.bytes2HexString(this.error)))
            return 23;
        if("0019".equals(Util.bytes2HexString(this.error)))
            return 24;
        if("001A".equals(Util.bytes2HexString(this.error)))
            return 25;
        if("001B".equals(Util.bytes2HexString(this.error)))
            return 26;
        if("001C".equals(Util.bytes2HexString(this.error)))
            return 27;
        if("001D".equals(Util.bytes2HexString(this.error)))
            return 28;
        if("001E".equals(Util.bytes2HexString(this.error)))
            return 29;
        if("001F".equals(Util.bytes2HexString(this.error)))
            return 30;
        if("0020".equals(Util.bytes2HexString(this.error)))
            return 31;
        if("0021".equals(Util.bytes2HexString(this.error)))
            return 32;
        if("0022".equals(Util.bytes2HexString(this.error)))
            return 33;
        if("0023".equals(Util.bytes2HexString(this.error)))
            return 34;
        if("0024".equals(Util.bytes2HexString(this.error)))
            return 35;
        if("0025".equals(Util.bytes2HexString(this.error)))
            return 36;
        if("0026".equals(Util.bytes2HexString(this.error)))
            return 37;
        if("0027".equals(Util.bytes2HexString(this.error)))
            return 38;
        if("0028".equals(Util.bytes2HexString(this.error)))
            return 39;
        if("0029".equals(Util.bytes2HexString(this.error)))
            return 40;
        if("002A".equals(Util.bytes2HexString(this.error)))
            return 41;
        if("002B".equals(Util.bytes2HexString(this.error)))
            return 42;
        if("002C".equals(Util.bytes2HexString(this.error)))
            return 43;
        if("002D".equals(Util.bytes2HexString(this.error)))
            return 44;
        if("002E".equals(Util.bytes2HexString(this.error)))
            return 45;
        if("002F".equals(Util.bytes2HexString(this.error)))
            return 46;
        if("0030".equals(Util.bytes2HexString(this.error)))
            return 47;
        // Unknown codes give null, which toSoup still stores under error$option.
        return null;
      }
      //endregion body element 0

      //region body element 1
      public byte[] getPublicKeyAsBin() {
        // Returns the stored key array itself, with no null guard.
        return this.publicKey;
      }

      public String getPublicKeyAsStr() {
        if(this.publicKey == null){ return null; }
        return Arrays.toString(this.publicKey);
      }

      public String getPublicKeyAsHex(){
        if(this.publicKey == null){ return null; }
        return Util.bytes2HexString(this.publicKey);
      }

      public Data setPublicKey(byte[] bytes) {
        // Accepts any array or null; no format or length of the key is checked here.
        this.publicKey = bytes;
        return this;
      }
      //endregion body element 1

      public Res closeBuilding(){
        // Returns the owning Res, whether or not this Data is the one stored in its data field.
        return wrapper;
      }

      public Map<String, Object> toSoup(){
        // A fresh map on each call whose values are byte arrays and an Integer, not PacketSection
        // objects.
        Map<String, Object> soup = new HashMap<String, Object>();
        //region fill map
        if(this.error != null) {
          soup.put("error", this.error);//error
          // Written only alongside error; HashMap keeps this key with a null value when the code
          // has no index.
          soup.put("error$option", this.getErrorOptionIndex());
        }
        if(this.publicKey != null)
          soup.put("publicKey", this.publicKey);//publicKey
        //endregion fill map
        return soup;
      }

      /**
       * Reads only error and publicKey; an error$option entry is ignored, since the index is
       * recomputed from the bytes by getErrorOptionIndex.
       */
      public Data fullFromSoup(Map<String, Object> soup){
        //region read map
        if(soup.containsKey("error"))
          this.error = ((PacketSection)soup.get("error")).getBytes();//error
        // Same rules as for error: a missing key keeps the old value, a non-PacketSection value
        // throws ClassCastException and a null value throws NullPointerException.
        if(soup.containsKey("publicKey"))
          this.publicKey = ((PacketSection)soup.get("publicKey")).getBytes();//publicKey
        //endregion read map
        return this;
      }

    }
    //endregion DATA

    //region METHODS
    public byte[] getLengthAsBin() {
      // Response header getters mirror the request ones and return the stored arrays without
      // copying.
      return this.length;
    }

    public String getLengthAsStr() {
      if(this.length == null){ return null; }
      return Arrays.toString(this.length);
    }

    public String getLengthAsHex(){
      if(this.length == null){ return null; }
      return Util.bytes2HexString(this.length);
    }

    public Res setLength(byte[] bytes) {
      this.length = bytes;
      return this;
    }

    public byte[] getHeaderAsBin() {
      return this.header;
    }

    public String getHeaderAsStr() {
      if(this.header == null){ return null; }
      return Arrays.toString(this.header);
    }

    public String getHeaderAsHex(){
      if(this.header == null){ return null; }
      return Util.bytes2HexString(this.header);
    }

    public Res setHeader(byte[] bytes) {
      this.header = bytes;
      return this;
    }

    public byte[] getCommandAsBin() {
      return this.command;
    }

    public String getCommandAsStr() {
      if(this.command == null){ return null; }
      return Arrays.toString(this.command);
    }

    public String getCommandAsHex(){
      if(this.command == null){ return null; }
      return Util.bytes2HexString(this.command);
    }

    public Res setCommand(byte[] bytes) {
      this.command = bytes;
      return this;
    }
    //endregion

    //region DATA METHODS
    public Data buildData(){
      // Replaces any existing body with an empty one and stores it, so values set through an
      // earlier Data are dropped.
      this.data = new Data(this);
      return this.data;
    }

    public Data newDataBuilder(){
      // Returns a body linked to this Res that is not stored in data, so toSoup and getData ignore
      // it.
      return new Data(this);
    }

    public Data getData(){
      return this.data;
    }
    //endregion DATA METHODS

    //region SOUPERS
    public Map<String, Object> toSoup(){
      // Writes only non-null headers, always a command, and the body as a nested map under "data".
      Map<String, Object> soup = new HashMap<String, Object>();
      //region fill map
      if(this.length  != null)
        soup.put("length",  this.length );
      if(this.header  != null)
        soup.put("header",  this.header );
      // The response default 0201 is written first and overwritten when command is set.
      soup.put("command", Util.hexString2Bytes("0201"));//default "0201"
      if(this.command != null)
        soup.put("command", this.command);//command
      //region DATA SOUP
      if(this.data    != null)
        soup.put("data",   this.data.toSoup());
      //endregion
      //endregion fill map
      return soup;
    }

    /**
     * Fills this Res in place; missing keys keep current values except command, and the "data"
     * value is cast unchecked to a map and read into a new Data.
     */
    public Res fullFromSoup(Map<String, Object> soup){
      //region read map
      if(soup.containsKey("length"))
        this.length = ((PacketSection)soup.get("length")).getBytes();
      if(soup.containsKey("header"))
        this.header = ((PacketSection)soup.get("header")).getBytes();
      //command defaults to "0201"
      this.command  = Util.hexString2Bytes("0201");
      // Because command was just reset to 0201, a map without this key never keeps an earlier
      // command value.
      if(soup.containsKey("command"))
        this.command = ((PacketSection)soup.get("command")).getBytes();//command
      //region DATA READER
      if(soup.containsKey("data"))
        this.data   = new Data(this).fullFromSoup((Map<String, Object>)soup.get("data"));
      //endregion
      //endregion read map
      return this;
    }
    //endregion SOUPERS

  }//Res
  //endregion RESPONSE

}
