package gallador.welbera.main.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welbera.proto.PacketSection;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Requests rendered by a Proto, and replies built byte by byte and parsed by the same Proto. */
public class ProtoCodecTest {
    private static final byte[] HEADER = {0, 0, 0, 0, 0, 0, 0, 42};

    private static Map<String, Object> request(Map<String, Object> data) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("header", HEADER);
        m.put("data", data);
        return m;
    }

    private static byte[] sent(ByteBuffer bb) {
        return Arrays.copyOf(bb.array(), bb.position());
    }

    /** A reply as the device writes it, left in write mode as parse expects. */
    private static ByteBuffer reply(String command, byte[]... fields) {
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.put(new byte[2]).put(HEADER).put(command.getBytes());
        for (byte[] f : fields) bb.put(f);
        int len = bb.position() - 2;
        bb.put(0, (byte) (len >> 8)).put(1, (byte) len);
        return bb;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> parsed) {
        assertArrayEquals(HEADER, ((PacketSection) parsed.get("header")).getBytes());
        return (Map<String, Object>) parsed.get("data");
    }

    @Test
    public void fixedFieldsAreWrittenAndRead() {
        Proto0100 p = new Proto0100();
        Map<String, Object> req = request(new HashMap<String, Object>());
        assertArrayEquals(new byte[] {0, 10, 0, 0, 0, 0, 0, 0, 0, 42, 0x01, 0x00}, sent(p.rend(req)));

        byte[] info = new byte[100];
        Arrays.fill(info, (byte) 'i');
        Map<String, Object> d = data(p.parse(reply("\u0001\u0001", "00".getBytes(), info), req).toMap());
        assertArrayEquals(info, ((PacketSection) d.get("deviceinfo")).getBytes());
    }

    @Test
    public void errorReplyStopsAfterTheError() {
        Proto0100 p = new Proto0100();
        Map<String, Object> d = data(p.parse(reply("\u0001\u0001", "21".getBytes())).toMap());
        assertEquals(0x21, ((PacketSection) d.get("error")).autoInt());
        assertFalse(d.containsKey("deviceinfo"));
    }

    @Test
    public void replyTailTakesTheBytesAfterTheSeparator() {
        byte[] tail = {7, 7, 7};
        Map<String, Object> d = data(new ProtoPA().parse(reply("PB", "00".getBytes(), new byte[] {0x19}, tail)).toMap());
        assertArrayEquals(tail, ((PacketSection) d.get("tail")).getBytes());
    }

    @Test
    public void scriptSizesTheFieldFromTheRequest() {
        ProtoSK p = new ProtoSK();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("nRandomSize", 4);
        Map<String, Object> req = request(data);
        byte[] out = sent(p.rend(req));
        assertEquals("SK0004", new String(out, 10, 6));

        byte[] random = {9, 8, 7, 6};
        Map<String, Object> d = data(p.parse(reply("SL", "00".getBytes(), random, new byte[] {5, 5}), req).toMap());
        assertArrayEquals(random, ((PacketSection) d.get("random")).getBytes());
    }
}
