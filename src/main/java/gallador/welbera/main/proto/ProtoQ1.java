package gallador.welbera.main.proto;

import com.welbera.SydApiException;
import com.welbera.proto.Packet;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Protocol;
import com.welbera.proto.Util;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.nio.ByteBuffer;
import java.util.Map;

import gallador.welbera.main.script.ScriptForQ1;

public class ProtoQ1 extends ProtoOpt {
    public ByteBuffer rend(Map<String, Object> $packet) {
        // The buffer holds at most 10 KB. A message that outgrows it throws
        // BufferOverflowException, which inside a field block is reported as that field's fill
        // error.
        ByteBuffer $m_$data_$total = ByteBuffer.allocate(1024 * 10);
        ScriptForQ1 $scriptForQ1= new ScriptForQ1();
        $scriptForQ1.set$packet($packet);
        // Reserves two bytes for the length prefix, because that length is only known after every
        // field has been written.
        $m_$data_$total.put(new byte[2]);
        try{
            byte[] $fieldBytes;
            Object $fieldValue = $packet.get("header");
            if($fieldValue instanceof Integer){
                // An Integer header is zero-padded to eight digits, so 42 becomes "00000042". This
                // matches the 8 bytes parse reads for header. Strings are encoded with the
                // platform default charset.
                $fieldBytes = String.format("%08d", $fieldValue).getBytes();
            }else if($fieldValue instanceof byte[]){
                $fieldBytes = (byte[]) $fieldValue;
            }else if($fieldValue instanceof String){
                $fieldBytes = (byte[]) ((String)$fieldValue).getBytes();
            }else if($fieldValue instanceof Character){
                $fieldBytes = new byte[1];
                // Only the low 8 bits of a char are kept, so a char of 0x141 is written as 0x41.
                $fieldBytes[0] = (byte) (0xff&(Character) $fieldValue);
            }else if($fieldValue instanceof Byte){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) $fieldValue;
            }else {
                $fieldBytes = null;
            }
            if($fieldBytes== null){
                throw new SydApiException( "header 是必须字段",-1);
            }
            $m_$data_$total.put($fieldBytes);
        }catch(Exception e){
            throw new SydApiException( "header 填充错误",-1);
        }
        // These two bytes sit where parse reads the 2-byte command.
        $m_$data_$total.put(Util.hexString2Bytes("5131"));
        Map<String, Object> $m_$inner = (Map<String, Object>) $packet.get("data");
        // If the key is missing, unboxing throws NullPointerException outside any try. Option n
        // writes the single byte 0x31 + n, so 2 writes 0x33. A value outside 0 to 5 writes
        // nothing.
        switch((int) $m_$inner.get("alg$option")){
            case 0:
                $m_$data_$total.put(Util.hexString2Bytes("31")); break;
            case 1:
                $m_$data_$total.put(Util.hexString2Bytes("32")); break;
            case 2:
                $m_$data_$total.put(Util.hexString2Bytes("33")); break;
            case 3:
                $m_$data_$total.put(Util.hexString2Bytes("34")); break;
            case 4:
                $m_$data_$total.put(Util.hexString2Bytes("35")); break;
            case 5:
                $m_$data_$total.put(Util.hexString2Bytes("36")); break;
        }
        // Uses the same mapping as alg$option for 0 to 3. Any other value writes nothing.
        switch((int) $m_$inner.get("roundModel$option")){
            case 0:
                $m_$data_$total.put(Util.hexString2Bytes("31")); break;
            case 1:
                $m_$data_$total.put(Util.hexString2Bytes("32")); break;
            case 2:
                $m_$data_$total.put(Util.hexString2Bytes("33")); break;
            case 3:
                $m_$data_$total.put(Util.hexString2Bytes("34")); break;
        }
        // Here option n writes 0x30 + n, so 0 writes 0x30. Values outside 0 to 2 write nothing.
        switch((int) $m_$inner.get("fullMode$option")){
            case 0:
                $m_$data_$total.put(Util.hexString2Bytes("30")); break;
            case 1:
                $m_$data_$total.put(Util.hexString2Bytes("31")); break;
            case 2:
                $m_$data_$total.put(Util.hexString2Bytes("32")); break;
        }
        try{
            byte[] $fieldBytes;
            Object $fieldValue = $m_$inner.get("DEK");
            if($fieldValue instanceof Integer){
                $fieldBytes = String.format("%d", $fieldValue).getBytes();
            }else if($fieldValue instanceof byte[]){
                $fieldBytes = (byte[]) $fieldValue;
            }else if($fieldValue instanceof String){
                $fieldBytes = (byte[]) ((String)$fieldValue).getBytes();
            }else if($fieldValue instanceof Character){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) (0xff&(Character) $fieldValue);
            }else if($fieldValue instanceof Byte){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) $fieldValue;
            }else {
                $fieldBytes = null;
            }
            if($fieldBytes== null){
                throw new SydApiException( "DEK 是必须字段",-1);
            }
            $m_$data_$total.put($fieldBytes);
        }catch(Exception e){
            throw new SydApiException( "DEK 填充错误",-1);
        }
        try{
            byte[] $fieldBytes;
            Object $fieldValue = $m_$inner.get("businessKey");
            if($fieldValue instanceof Integer){
                // businessKey is optional: null or an unsupported type writes nothing. %01d adds
                // no padding.
                $fieldBytes = String.format("%01d", $fieldValue).getBytes();
            }else if($fieldValue instanceof byte[]){
                $fieldBytes = (byte[]) $fieldValue;
            }else if($fieldValue instanceof String){
                $fieldBytes = (byte[]) ((String)$fieldValue).getBytes();
            }else if($fieldValue instanceof Character){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) (0xff&(Character) $fieldValue);
            }else if($fieldValue instanceof Byte){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) $fieldValue;
            }else {
                $fieldBytes = null;
            }
            if($fieldBytes != null){
                $m_$data_$total.put($fieldBytes);
            }
        }catch(Exception e){
            throw new SydApiException( "businessKey 填充错误",-1);
        }
        // The length from the script is written just before infoData. An Integer becomes four
        // zero-padded digits, so 37 gives "0037". Null or any other type writes nothing.
        Object $dataLen = (Object)$scriptForQ1.dataLen();
        if($dataLen instanceof Integer){
            $m_$data_$total.put(String.format("%04d", $dataLen).getBytes());
        }else if($dataLen instanceof byte[]){
            $m_$data_$total.put(($dataLen instanceof String)?((String)$dataLen).getBytes():(byte[])$dataLen);
        }else if($dataLen instanceof String){
            $m_$data_$total.put(($dataLen instanceof String)?((String)$dataLen).getBytes():(byte[])$dataLen);
        }else if($dataLen instanceof Character){
            $m_$data_$total.put((byte) (0xff&(Character)$dataLen));
        }else if($dataLen instanceof Byte){
            $m_$data_$total.put((Byte)$dataLen);
        }
        try{
            byte[] $fieldBytes;
            Object $fieldValue = $m_$inner.get("infoData");
            if($fieldValue instanceof Integer){
                $fieldBytes = String.format("%d", $fieldValue).getBytes();
            }else if($fieldValue instanceof byte[]){
                $fieldBytes = (byte[]) $fieldValue;
            }else if($fieldValue instanceof String){
                $fieldBytes = (byte[]) ((String)$fieldValue).getBytes();
            }else if($fieldValue instanceof Character){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) (0xff&(Character) $fieldValue);
            }else if($fieldValue instanceof Byte){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) $fieldValue;
            }else {
                $fieldBytes = null;
            }
            if($fieldBytes== null){
                throw new SydApiException( "infoData 是必须字段",-1);
            }
            $m_$data_$total.put($fieldBytes);
        }catch(Exception e){
            throw new SydApiException( "infoData 填充错误",-1);
        }
        // The cast unboxes the script result, so a null return throws. An Integer vector length
        // becomes two digits, so 8 gives "08".
        if((boolean)$scriptForQ1.vectorLength()){
            Object $vectorLen = (Object)$scriptForQ1.vectorLen();
            if($vectorLen instanceof Integer){
                $m_$data_$total.put(String.format("%02d", $vectorLen).getBytes());
            }else if($vectorLen instanceof byte[]){
                $m_$data_$total.put(($vectorLen instanceof String)?((String)$vectorLen).getBytes():(byte[])$vectorLen);
            }else if($vectorLen instanceof String){
                $m_$data_$total.put(($vectorLen instanceof String)?((String)$vectorLen).getBytes():(byte[])$vectorLen);
            }else if($vectorLen instanceof Character){
                $m_$data_$total.put((byte) (0xff&(Character)$vectorLen));
            }else if($vectorLen instanceof Byte){
                $m_$data_$total.put((Byte)$vectorLen);
            }
        }
        if((boolean)$scriptForQ1.vector()){
          try{
            byte[] $fieldBytes;
            Object $fieldValue = $m_$inner.get("vector");
            if($fieldValue instanceof Integer){
                $fieldBytes = String.format("%d", $fieldValue).getBytes();
            }else if($fieldValue instanceof byte[]){
                $fieldBytes = (byte[]) $fieldValue;
            }else if($fieldValue instanceof String){
                $fieldBytes = (byte[]) ((String)$fieldValue).getBytes();
            }else if($fieldValue instanceof Character){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) (0xff&(Character) $fieldValue);
            }else if($fieldValue instanceof Byte){
                $fieldBytes = new byte[1];
                $fieldBytes[0] = (byte) $fieldValue;
            }else {
                $fieldBytes = null;
            }
            if($fieldBytes== null){
                throw new SydApiException( "vector 是必须字段",-1);
            }
            $m_$data_$total.put($fieldBytes);
          }catch(Exception e){
            throw new SydApiException( "vector 填充错误",-1);
          }
        }
        //尾分隔符存在，放尾分隔符
        if((boolean)$scriptForQ1.tailSep()){
            $m_$data_$total.put(Util.hexString2Bytes("3139"));
        }
      try{
        byte[] $fieldBytes;
        Object $fieldValue = $m_$inner.get("tail");
        if($fieldValue instanceof Integer){
            $fieldBytes = String.format("%d", $fieldValue).getBytes();
        }else if($fieldValue instanceof byte[]){
            $fieldBytes = (byte[]) $fieldValue;
        }else if($fieldValue instanceof String){
            $fieldBytes = (byte[]) ((String)$fieldValue).getBytes();
        }else if($fieldValue instanceof Character){
            $fieldBytes = new byte[1];
            $fieldBytes[0] = (byte) (0xff&(Character) $fieldValue);
        }else if($fieldValue instanceof Byte){
            $fieldBytes = new byte[1];
            $fieldBytes[0] = (byte) $fieldValue;
        }else {
            $fieldBytes = null;
        }
        // tail is optional: null or an unsupported type writes nothing.
        if($fieldBytes != null){
            $m_$data_$total.put($fieldBytes);
        }
      }catch(Exception e){
        throw new SydApiException( "tail 填充错误",-1);
      }
        //规定头2字节
        int $local_v_length = $m_$data_$total.position() - 2;
        // Writes the body length big-endian into the two reserved bytes, not counting those two
        // bytes. Division binds before the mask, so a 300-byte body gives 0x01 then 0x2C.
        $m_$data_$total.put(0, (byte)(0xFF &$local_v_length / 256));
        $m_$data_$total.put(1, (byte)(0xFF &$local_v_length % 256));
        // The buffer comes back with its position at the end of the message, not flipped. The
        // caller must flip it before reading or sending.
        return $m_$data_$total;
    }


    public Packet parse(ByteBuffer $byteBuffer, Map<String, Object> $packet) {
        // Expects the buffer in write mode, with its position just past the received bytes. Each
        // fixed-width read throws BufferUnderflowException if the message is shorter.
        $byteBuffer.flip();

        ScriptForQ1 $scriptForQ1= new ScriptForQ1();
        SectionWrap $rootSection = new SectionWrap();
        $scriptForQ1.set$final($rootSection);
        $scriptForQ1.set$packet($packet);
        SectionValue $length = new SectionValue();
        int $length_len = 2 ;
        $length.setEn("length");

            byte[] $length_b = new byte[$length_len];
            $length.setValue($length_b);
            $byteBuffer.get($length_b);
          
        $rootSection.add($length);
        SectionValue $header = new SectionValue();
        int $header_len = 8 ;
        $header.setEn("header");

            byte[] $header_b = new byte[$header_len];
            $header.setValue($header_b);
            $byteBuffer.get($header_b);
          
        $rootSection.add($header);
        SectionValue $command = new SectionValue();
        int $command_len = 2 ;
        $command.setEn("command");

            byte[] $command_b = new byte[$command_len];
            $command.setValue($command_b);
            $byteBuffer.get($command_b);
          
        $rootSection.add($command);
        SectionWrap $data = new SectionWrap();
        
        $data.setEn("data");
        
        $rootSection.add($data);
        SectionValue $error = new SectionValue();
        int $error_len = 2 ;
        $error.setEn("error");
        $error.setFormat("X");
        
            byte[] $error_b = new byte[$error_len];
            $error.setValue($error_b);
            $byteBuffer.get($error_b);
        $data.add($error);
             // Either ASCII "00" or two zero bytes counts as success. Any other code returns with
             // only the error section under data.
             if(0x30 == $error_b[0] && 0x30 == $error_b[1] || $error_b[0]==0x0 && $error_b[1]==0x0){
          
        SectionValue $dataLength = new SectionValue();
        int $dataLength_len = 4 ;
        $dataLength.setEn("dataLength");

            byte[] $dataLength_b = new byte[$dataLength_len];
            $dataLength.setValue($dataLength_b);
            $byteBuffer.get($dataLength_b);
          
        $data.add($dataLength);
        SectionValue $infoData = new SectionValue();
        // The script was given $rootSection before reading began. Anything it reads from there at
        // this point sees only the sections added so far, dataLength included.
        int $infoData_len = (int)$scriptForQ1.resDataLen();
        $infoData.setEn("infoData");

            byte[] $infoData_b = new byte[$infoData_len];
            $infoData.setValue($infoData_b);
            $byteBuffer.get($infoData_b);
          
        $data.add($infoData);
        SectionValue $tailSep = new SectionValue();
        int $tailSep_len = 1 ;
        // tailSep is optional and is read and added only when at least one byte remains.
        if($byteBuffer.remaining() >= $tailSep_len){
            $tailSep.setEn("tailSep");

            byte[] $tailSep_b = new byte[$tailSep_len];
            $tailSep.setValue($tailSep_b);
            $byteBuffer.get($tailSep_b);
          
        $data.add($tailSep);
        }
        SectionValue $tail = new SectionValue();
        int $tail_len = $byteBuffer.remaining() ;
        // The tail takes every byte left after tailSep, so this check always passes and tail may be
        // an empty value.
        if($byteBuffer.remaining() >= $tail_len){
            $tail.setEn("tail");

            byte[] $tail_b = new byte[$tail_len];
            $tail.setValue($tail_b);
            $byteBuffer.get($tail_b);
          
        $data.add($tail);
        }
          }
          else{
            return new Packet(new Protocol(null,null,null,$rootSection,""));
          }
        return new Packet(new Protocol(null,null,null,$rootSection,""));
    }
}
