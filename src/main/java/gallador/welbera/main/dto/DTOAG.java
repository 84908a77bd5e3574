/*
 * Models one request/response message pair as mutable holders of raw byte sections, with a
 * converter each way between those holders and string-keyed maps. Req and Res each carry length,
 * header and command sections plus a nested Data body, and a Data keeps a link back to its parent
 * so setter chains can return to it. toSoup turns the set sections into a map of byte arrays, with
 * nested Data as an inner map. fullFromSoup reads a map whose values are PacketSection objects and
 * copies their bytes in. Both directions fill in a fixed default command and a fixed default tail
 * separator when none is given.
 */
package gallador.welbera.main.dto;

import com.welbera.proto.PacketSection;
import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Only a container: the nested Res and Req types hold all the state and logic, and nothing here
 * ties one Req to one Res.
 */
public class DTOAG{

/**
 * Every section is a byte array left null until set or read in, and null sections are skipped when
 * building a map.
 */
public static class Res {
private byte[] length = null;
/**
 * Returns the held array itself, not a copy, so changing its contents changes this object.
 */
public byte[] getLengthAsBin(){
return this.length;
}
/**
 * Arrays.toString gives decimal byte values such as "[65, 72]", not characters; null stays null
 * instead of becoming "null".
 */
public String getLengthAsStr(){
if(this.length==null){return null;}
return Arrays.toString(this.length);
}
/**
 * Hex text comes from Util.bytes2HexString, the same form getErrorCn in Data matches its codes
 * against.
 */
public String getLengthAsHex(){
if(this.length==null){return null;}
return Util.bytes2HexString(this.length);
}
/**
 * Stores the caller's array as is and returns this, so setters chain, e.g. new
 * Res().setLength(a).setHeader(b).
 */
public Res setLength(byte[] bytes){
this.length = bytes;
return this;
}
private byte[] header = null;
public byte[] getHeaderAsBin(){
return this.header;
}
public String getHeaderAsStr(){
if(this.header==null){return null;}
return Arrays.toString(this.header);
}
public String getHeaderAsHex(){
if(this.header==null){return null;}
return Util.bytes2HexString(this.header);
}
public Res setHeader(byte[] bytes){
this.header = bytes;
return this;
}
private byte[] command = null;
public byte[] getCommandAsBin(){
return this.command;
}
public String getCommandAsStr(){
if(this.command==null){return null;}
return Arrays.toString(this.command);
}
public String getCommandAsHex(){
if(this.command==null){return null;}
return Util.bytes2HexString(this.command);
}
public Res setCommand(byte[] bytes){
this.command = bytes;
return this;
}
/**
 * Only buildData and fullFromSoup assign this body; a Data made by newDataBuilder never lands
 * here.
 */
private Data data = null;
/**
 * Each call replaces any earlier body with a new empty Data bound to this Res, dropping what was
 * set before.
 */
public Data buildData(){
this.data = new Data(this);
return this.data;
}
/**
 * Makes a Data whose closeBuilding returns this Res, but leaves the data field untouched, so
 * getData and toSoup do not see it.
 */
public Data newDataBuilder(){
return new Data(this);
}
public Data getData(){
return this.data;
}
/**
 * A key appears only for a non-null section, so a fresh Res yields a map holding just "command".
 */
public Map<String,Object> toSoup(){
Map<String, Object> soup = new HashMap<>();
if(this.length!= null){soup.put("length",this.length);}
if(this.header!= null){soup.put("header",this.header);}
// The default is put first and then overwritten by a set command, so "command" is always present
// in the result.
soup.put("command",Util.hexString2Bytes("4148"));
if(this.command!= null){soup.put("command",this.command);}
if(this.data!= null){soup.put("data",this.data.toSoup());}
return soup;
}
/**
 * Each present value must be a PacketSection, or the cast throws ClassCastException. Absent keys
 * leave the current section unchanged, except command, which falls back to the default.
 */
public Res fullFromSoup(Map<String,Object> soup){
if(soup.containsKey("length")){
this.length = ((PacketSection)soup.get("length")).getBytes();
}
if(soup.containsKey("header")){
this.header = ((PacketSection)soup.get("header")).getBytes();
}
// Resets the command before the lookup, so reading a map with no "command" key discards any
// command set earlier.
this.command = Util.hexString2Bytes("4148");
if(soup.containsKey("command")){
this.command = ((PacketSection)soup.get("command")).getBytes();
}
if(soup.containsKey("data")){
// The "data" value must be a nested map, read through an unchecked cast. The new Data replaces any
// earlier body, and an absent key keeps the old one.
this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
}
return this;
}
/**
 * Response body. The error section can be turned into a message or an option index; the other
 * sections are kept as raw bytes.
 */
public static class Data{
private byte[] error = null;
public byte[] getErrorAsBin(){
return this.error;
}
public String getErrorAsStr(){
if(this.error==null){return null;}
return Arrays.toString(this.error);
}
public String getErrorAsHex(){
if(this.error==null){return null;}
return Util.bytes2HexString(this.error);
}
public Data setError(byte[] bytes){
this.error = bytes;
return this;
}
/**
 * Turns the error's hex text into its Chinese message by exact string match, e.g. hex "3030" gives
 * "无错误". An unlisted code or a null error gives null.
 */
public String getErrorCn(){
if(this.error==null){return null;}
if(("3030").equals(Util.bytes2HexString(this.error))){
return "无错误";
}
if(("3130").equals(Util.bytes2HexString(this.error))){
return "ZMK 奇偶校验错";
}
if(("3131").equals(Util.bytes2HexString(this.error))){
return "TMK、TPK 或 PVK 奇偶校验错";
}
if(("3132").equals(Util.bytes2HexString(this.error))){
return "用户存储区没有装载密钥";
}
if(("3133").equals(Util.bytes2HexString(this.error))){
return "LMK 错误";
}
if(("3135").equals(Util.bytes2HexString(this.error))){
return "输入数据错";
}
if(("3231").equals(Util.bytes2HexString(this.error))){
return "无效的用户存储索引";
}
if(("3236").equals(Util.bytes2HexString(this.error))){
return "密钥方案错误";
}
if(("3830").equals(Util.bytes2HexString(this.error))){
return "数据长度错误";
}
return null;
}
/**
 * Indexes run 0 to 8 in the same code order as ErrorOptions, so the result is that enum's ordinal.
 * For example, hex "3133" gives 4, and ErrorOptions.values()[4] is OPVLMK错误.
 */
public Integer getErrorOptionIndex(){
if(this.error==null){return null;}
if(("3030").equals(Util.bytes2HexString(this.error))){
return 0;
}
if(("3130").equals(Util.bytes2HexString(this.error))){
return 1;
}
if(("3131").equals(Util.bytes2HexString(this.error))){
return 2;
}
if(("3132").equals(Util.bytes2HexString(this.error))){
return 3;
}
if(("3133").equals(Util.bytes2HexString(this.error))){
return 4;
}
if(("3135").equals(Util.bytes2HexString(this.error))){
return 5;
}
if(("3231").equals(Util.bytes2HexString(this.error))){
return 6;
}
if(("3236").equals(Util.bytes2HexString(this.error))){
return 7;
}
if(("3830").equals(Util.bytes2HexString(this.error))){
return 8;
}
// An error code not in the list gives null, not -1.
return null;
}
private byte[] tmkTakHead = null;
public byte[] getTmkTakHeadAsBin(){
return this.tmkTakHead;
}
public String getTmkTakHeadAsStr(){
if(this.tmkTakHead==null){return null;}
return Arrays.toString(this.tmkTakHead);
}
public String getTmkTakHeadAsHex(){
if(this.tmkTakHead==null){return null;}
return Util.bytes2HexString(this.tmkTakHead);
}
public Data setTmkTakHead(byte[] bytes){
this.tmkTakHead = bytes;
return this;
}
private byte[] tmkTak = null;
public byte[] getTmkTakAsBin(){
return this.tmkTak;
}
public String getTmkTakAsStr(){
if(this.tmkTak==null){return null;}
return Arrays.toString(this.tmkTak);
}
public String getTmkTakAsHex(){
if(this.tmkTak==null){return null;}
return Util.bytes2HexString(this.tmkTak);
}
public Data setTmkTak(byte[] bytes){
this.tmkTak = bytes;
return this;
}
private byte[] keyCheck = null;
public byte[] getKeyCheckAsBin(){
return this.keyCheck;
}
public String getKeyCheckAsStr(){
if(this.keyCheck==null){return null;}
return Arrays.toString(this.keyCheck);
}
public String getKeyCheckAsHex(){
if(this.keyCheck==null){return null;}
return Util.bytes2HexString(this.keyCheck);
}
public Data setKeyCheck(byte[] bytes){
this.keyCheck = bytes;
return this;
}
private byte[] tailSep = null;
public byte[] getTailSepAsBin(){
return this.tailSep;
}
public String getTailSepAsStr(){
if(this.tailSep==null){return null;}
return Arrays.toString(this.tailSep);
}
public String getTailSepAsHex(){
if(this.tailSep==null){return null;}
return Util.bytes2HexString(this.tailSep);
}
public Data setTailSep(byte[] bytes){
this.tailSep = bytes;
return this;
}
private byte[] tail = null;
public byte[] getTailAsBin(){
return this.tail;
}
public String getTailAsStr(){
if(this.tail==null){return null;}
return Arrays.toString(this.tail);
}
public String getTailAsHex(){
if(this.tail==null){return null;}
return Util.bytes2HexString(this.tail);
}
public Data setTail(byte[] bytes){
this.tail = bytes;
return this;
}
/**
 * The owning Res is fixed at construction and only read back through closeBuilding.
 */
private Res wrapper = null;
public Data(Res wrapper){
this.wrapper = wrapper;
}
/**
 * Ends a setter chain on the parent, e.g. res.buildData().setError(e).closeBuilding().toSoup().
 */
public Res closeBuilding(){
return this.wrapper;
}

/**
 * Key rules match Res.toSoup: null sections are left out, and tailSep always appears.
 */
public Map<String,Object> toSoup(){
Map<String, Object> soup = new HashMap<>();
if(this.error!= null){soup.put("error",this.error);
// Stored beside the error only when an error is set. The value is null for an unlisted code, and
// HashMap keeps that key with a null value.
soup.put("error$option", getErrorOptionIndex());
}
if(this.tmkTakHead!= null){soup.put("tmkTakHead",this.tmkTakHead);}
if(this.tmkTak!= null){soup.put("tmkTak",this.tmkTak);}
if(this.keyCheck!= null){soup.put("keyCheck",this.keyCheck);}
// The default separator goes in first and a set tailSep then replaces it.
soup.put("tailSep",Util.hexString2Bytes("3139"));
if(this.tailSep!= null){soup.put("tailSep",this.tailSep);}
if(this.tail!= null){soup.put("tail",this.tail);}
return soup;
}
/**
 * Values must be PacketSection objects. Missing keys keep current values, except tailSep, which is
 * reset to the default first. The "error$option" key written by toSoup is never read back.
 */
public Data fullFromSoup(Map<String,Object> soup){
if(soup.containsKey("error")){
this.error = ((PacketSection)soup.get("error")).getBytes();
}
if(soup.containsKey("tmkTakHead")){
this.tmkTakHead = ((PacketSection)soup.get("tmkTakHead")).getBytes();
}
if(soup.containsKey("tmkTak")){
this.tmkTak = ((PacketSection)soup.get("tmkTak")).getBytes();
}
if(soup.containsKey("keyCheck")){
this.keyCheck = ((PacketSection)soup.get("keyCheck")).getBytes();
}
this.tailSep = Util.hexString2Bytes("3139");
if(soup.containsKey("tailSep")){
this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
}
if(soup.containsKey("tail")){
this.tail = ((PacketSection)soup.get("tail")).getBytes();
}
return this;
}
/**
 * Holds the same nine error codes, in the same order, as the lookups in getErrorCn and
 * getErrorOptionIndex, so each constant's ordinal is the index getErrorOptionIndex returns.
 */
public enum ErrorOptions {
OPV无错误(Util.hexString2Bytes("3030")),
OPVZMK奇偶校验错(Util.hexString2Bytes("3130")),
OPVTMKTPK或PVK奇偶校验错(Util.hexString2Bytes("3131")),
OPV用户存储区没有装载密钥(Util.hexString2Bytes("3132")),
OPVLMK错误(Util.hexString2Bytes("3133")),
OPV输入数据错(Util.hexString2Bytes("3135")),
OPV无效的用户存储索引(Util.hexString2Bytes("3231")),
OPV密钥方案错误(Util.hexString2Bytes("3236")),
OPV数据长度错误(Util.hexString2Bytes("3830"));
private byte[] bin;
/**
 * Each constant parses its hex text to bytes once, while the enum class is initialized.
 */
private ErrorOptions(byte[] bin) {
this.bin = bin;
}
/**
 * Returns the stored array itself, shared by every caller.
 */
public byte[] getBin(){
return this.bin;
}
} 
}
}

/**
 * Request side, built the same way as Res. It differs in its default command and in its Data
 * fields, which have no code lookups.
 */
public static class Req {
private byte[] length = null;
public byte[] getLengthAsBin(){
return this.length;
}
public String getLengthAsStr(){
if(this.length==null){return null;}
return Arrays.toString(this.length);
}
public String getLengthAsHex(){
if(this.length==null){return null;}
return Util.bytes2HexString(this.length);
}
public Req setLength(byte[] bytes){
this.length = bytes;
return this;
}
private byte[] header = null;
public byte[] getHeaderAsBin(){
return this.header;
}
public String getHeaderAsStr(){
if(this.header==null){return null;}
return Arrays.toString(this.header);
}
public String getHeaderAsHex(){
if(this.header==null){return null;}
return Util.bytes2HexString(this.header);
}
public Req setHeader(byte[] bytes){
this.header = bytes;
return this;
}
private byte[] command = null;
public byte[] getCommandAsBin(){
return this.command;
}
public String getCommandAsStr(){
if(this.command==null){return null;}
return Arrays.toString(this.command);
}
public String getCommandAsHex(){
if(this.command==null){return null;}
return Util.bytes2HexString(this.command);
}
public Req setCommand(byte[] bytes){
this.command = bytes;
return this;
}
private Data data = null;
public Data buildData(){
this.data = new Data(this);
return this.data;
}
public Data newDataBuilder(){
return new Data(this);
}
public Data getData(){
return this.data;
}
public Map<String,Object> toSoup(){
Map<String, Object> soup = new HashMap<>();
if(this.length!= null){soup.put("length",this.length);}
if(this.header!= null){soup.put("header",this.header);}
// The request default command differs from the response default in Res.toSoup, so each side keeps
// its own command when none is set.
soup.put("command",Util.hexString2Bytes("4147"));
if(this.command!= null){soup.put("command",this.command);}
if(this.data!= null){soup.put("data",this.data.toSoup());}
return soup;
}
/**
 * Works like Res.fullFromSoup: values must be PacketSection objects, the command falls back to the
 * request default, and a "data" entry replaces the body.
 */
public Req fullFromSoup(Map<String,Object> soup){
if(soup.containsKey("length")){
this.length = ((PacketSection)soup.get("length")).getBytes();
}
if(soup.containsKey("header")){
this.header = ((PacketSection)soup.get("header")).getBytes();
}
// Resets the command before the lookup, so a map without "command" overrides any command set
// earlier.
this.command = Util.hexString2Bytes("4147");
if(soup.containsKey("command")){
this.command = ((PacketSection)soup.get("command")).getBytes();
}
// The inner map goes through Req.Data.fullFromSoup, so its keys must match this class's field
// names, not those of the response body.
if(soup.containsKey("data")){
this.data = new Data(this).fullFromSoup((Map<String,Object>)soup.get("data"));
}
return this;
}
/**
 * Request body of raw sections. None of its fields has a code lookup, and only tailSep has a
 * default.
 */
public static class Data{
private byte[] tmk = null;
public byte[] getTmkAsBin(){
return this.tmk;
}
public String getTmkAsStr(){
if(this.tmk==null){return null;}
return Arrays.toString(this.tmk);
}
public String getTmkAsHex(){
if(this.tmk==null){return null;}
return Util.bytes2HexString(this.tmk);
}
public Data setTmk(byte[] bytes){
this.tmk = bytes;
return this;
}
private byte[] tak = null;
public byte[] getTakAsBin(){
return this.tak;
}
public String getTakAsStr(){
if(this.tak==null){return null;}
return Arrays.toString(this.tak);
}
public String getTakAsHex(){
if(this.tak==null){return null;}
return Util.bytes2HexString(this.tak);
}
public Data setTak(byte[] bytes){
this.tak = bytes;
return this;
}
private byte[] businessKey = null;
public byte[] getBusinessKeyAsBin(){
return this.businessKey;
}
public String getBusinessKeyAsStr(){
if(this.businessKey==null){return null;}
return Arrays.toString(this.businessKey);
}
public String getBusinessKeyAsHex(){
if(this.businessKey==null){return null;}
return Util.bytes2HexString(this.businessKey);
}
public Data setBusinessKey(byte[] bytes){
this.businessKey = bytes;
return this;
}
private byte[] separator = null;
public byte[] getSeparatorAsBin(){
return this.separator;
}
public String getSeparatorAsStr(){
if(this.separator==null){return null;}
return Arrays.toString(this.separator);
}
public String getSeparatorAsHex(){
if(this.separator==null){return null;}
return Util.bytes2HexString(this.separator);
}
public Data setSeparator(byte[] bytes){
this.separator = bytes;
return this;
}
private byte[] tmkSolution = null;
public byte[] getTmkSolutionAsBin(){
return this.tmkSolution;
}
public String getTmkSolutionAsStr(){
if(this.tmkSolution==null){return null;}
return Arrays.toString(this.tmkSolution);
}
public String getTmkSolutionAsHex(){
if(this.tmkSolution==null){return null;}
return Util.bytes2HexString(this.tmkSolution);
}
public Data setTmkSolution(byte[] bytes){
this.tmkSolution = bytes;
return this;
}
private byte[] lmkSolution = null;
public byte[] getLmkSolutionAsBin(){
return this.lmkSolution;
}
public String getLmkSolutionAsStr(){
if(this.lmkSolution==null){return null;}
return Arrays.toString(this.lmkSolution);
}
public String getLmkSolutionAsHex(){
if(this.lmkSolution==null){return null;}
return Util.bytes2HexString(this.lmkSolution);
}
public Data setLmkSolution(byte[] bytes){
this.lmkSolution = bytes;
return this;
}
private byte[] keyCheckType = null;
public byte[] getKeyCheckTypeAsBin(){
return this.keyCheckType;
}
public String getKeyCheckTypeAsStr(){
if(this.keyCheckType==null){return null;}
return Arrays.toString(this.keyCheckType);
}
public String getKeyCheckTypeAsHex(){
if(this.keyCheckType==null){return null;}
return Util.bytes2HexString(this.keyCheckType);
}
public Data setKeyCheckType(byte[] bytes){
this.keyCheckType = bytes;
return this;
}
private byte[] tailSep = null;
public byte[] getTailSepAsBin(){
return this.tailSep;
}
public String getTailSepAsStr(){
if(this.tailSep==null){return null;}
return Arrays.toString(this.tailSep);
}
public String getTailSepAsHex(){
if(this.tailSep==null){return null;}
return Util.bytes2HexString(this.tailSep);
}
public Data setTailSep(byte[] bytes){
this.tailSep = bytes;
return this;
}
private byte[] tail = null;
public byte[] getTailAsBin(){
return this.tail;
}
public String getTailAsStr(){
if(this.tail==null){return null;}
return Arrays.toString(this.tail);
}
public String getTailAsHex(){
if(this.tail==null){return null;}
return Util.bytes2HexString(this.tail);
}
public Data setTail(byte[] bytes){
this.tail = bytes;
return this;
}
/**
 * The owning Req is fixed at construction and returned by closeBuilding.
 */
private Req wrapper = null;
public Data(Req wrapper){
this.wrapper = wrapper;
}
/**
 * Returns the parent Req so a chain can continue, e.g.
 * req.buildData().setTmk(k).closeBuilding().setHeader(h).
 */
public Req closeBuilding(){
return this.wrapper;
}

/**
 * Puts only non-null sections, so a Data with nothing set gives a map holding only the default
 * "tailSep".
 */
public Map<String,Object> toSoup(){
Map<String, Object> soup = new HashMap<>();
if(this.tmk!= null){soup.put("tmk",this.tmk);}
if(this.tak!= null){soup.put("tak",this.tak);}
if(this.businessKey!= null){soup.put("businessKey",this.businessKey);}
if(this.separator!= null){soup.put("separator",this.separator);}
if(this.tmkSolution!= null){soup.put("tmkSolution",this.tmkSolution);}
if(this.lmkSolution!= null){soup.put("lmkSolution",this.lmkSolution);}
if(this.keyCheckType!= null){soup.put("keyCheckType",this.keyCheckType);}
// The same default separator as Res.Data. A set tailSep overwrites it on the next line.
soup.put("tailSep",Util.hexString2Bytes("3139"));
if(this.tailSep!= null){soup.put("tailSep",this.tailSep);}
if(this.tail!= null){soup.put("tail",this.tail);}
return soup;
}
/**
 * Each present value is cast to PacketSection. Keys the map lacks leave their fields as they were,
 * so a partial map merges into an existing body.
 */
public Data fullFromSoup(Map<String,Object> soup){
if(soup.containsKey("tmk")){
this.tmk = ((PacketSection)soup.get("tmk")).getBytes();
}
if(soup.containsKey("tak")){
this.tak = ((PacketSection)soup.get("tak")).getBytes();
}
if(soup.containsKey("businessKey")){
this.businessKey = ((PacketSection)soup.get("businessKey")).getBytes();
}
if(soup.containsKey("separator")){
this.separator = ((PacketSection)soup.get("separator")).getBytes();
}
if(soup.containsKey("tmkSolution")){
this.tmkSolution = ((PacketSection)soup.get("tmkSolution")).getBytes();
}
if(soup.containsKey("lmkSolution")){
this.lmkSolution = ((PacketSection)soup.get("lmkSolution")).getBytes();
}
if(soup.containsKey("keyCheckType")){
this.keyCheckType = ((PacketSection)soup.get("keyCheckType")).getBytes();
}
// Resets to the default before the lookup, so tailSep is never null after this method returns.
this.tailSep = Util.hexString2Bytes("3139");
if(soup.containsKey("tailSep")){
this.tailSep = ((PacketSection)soup.get("tailSep")).getBytes();
}
if(soup.containsKey("tail")){
this.tail = ((PacketSection)soup.get("tail")).getBytes();
}
return this;
}
}
}

}
