/*
 * Checks the client as built through SydApiBuilder, both against a device on a free loopback port
 * and against bare server sockets that play the device by hand to test connection faults and reply
 * checks. One device serves the whole class, started before all tests and stopped after them.
 * client builds a new connection on each call, and code runs an action and returns the
 * SydApiException return code, failing the test when nothing is thrown; other test classes reuse
 * it.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welbera.SydApi;
import com.welbera.SydApiException;
import com.welbera.entity.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInDevice;

/** The client as a user builds it, against the stand-in device on a free loopback port. */
public class ClientTest {
    static StandInDevice device;

    @BeforeClass
    public static void startDevice() throws Exception {
        // Port 0 lets the device bind any free port, which getPort reports back.
        device = new StandInDevice(0).start();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        device.stop();
    }

    static SydApi client() {
        return new SydApiBuilder().setIp("127.0.0.1").setPort(device.getPort()).build();
    }

    /**
     * Only SydApiException is caught, so any other exception still fails the test; the return
     * after fail is there for the compiler, since fail throws.
     */
    static int code(Runnable r) {
        try {
            r.run();
        } catch (SydApiException e) {
            return e.getRetCode();
        }
        fail("no SydApiException");
        return 0;
    }

    @Test
    public void statusAndRandomComeFromTheDevice() {
        SydApi api = client();
        DeviceInfo info = (DeviceInfo) api.getStatus().get("DeviceInfo");
        assertEquals("SYD-STANDIN", info.getDeviceName());
        assertEquals("202612170001", info.getDeviceSerial());
        // 16 random bytes come back as 32 hex characters, and two draws must differ.
        String a = api.GenerateRandom(16);
        String b = api.GenerateRandom(16);
        assertEquals(32, a.length());
        assertNotEquals(a, b);
        assertEquals(0, api.disconnect());
    }

    @Test
    public void connectionFaultsGiveTheirCodes() throws Exception {
        // An empty IP is refused with code 40000.
        assertEquals(40000, code(() -> new SydApiBuilder().setIp("").build()));
        int free;
        // The port is bound and released at once, so nothing listens on it and connecting gives a
        // negative code.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            free = s.getLocalPort();
        }
        assertTrue(code(() -> new SydApiBuilder().setIp("127.0.0.1").setPort(free).build()) < 0);
    }

    @Test
    public void connectingAgainClosesTheFormerConnection() throws Exception {
        // The builder's connection is the one accepted as first. Connecting again must close it,
        // so reading first gives -1; if it stayed open, the 3000 ms timeout would throw instead.
        try (ServerSocket s = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            SydApi api = new SydApiBuilder().setIp("127.0.0.1").setPort(s.getLocalPort()).build();
            try (Socket first = s.accept()) {
                api.connect("127.0.0.1", s.getLocalPort(), null, 3000);
                first.setSoTimeout(3000);
                assertEquals(-1, first.getInputStream().read());
            } finally {
                api.disconnect();
            }
        }
    }

    @Test
    public void replyWithAnotherSequenceNumberIsRefused() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try (Socket c = s.accept()) {
                    DataInputStream in = new DataInputStream(c.getInputStream());
                    // Requests carry a two-byte big-endian length prefix, which readUnsignedShort
                    // consumes.
                    byte[] req = new byte[in.readUnsignedShort()];
                    in.readFully(req);
                    // Flipping one bit of byte 7 makes the echoed header differ from the request
                    // in that byte alone.
                    req[7] ^= 1;
                    // The reply copies the first ten request bytes, including the changed one, and
                    // puts "00" after them, so the only fault left is the changed byte.
                    byte[] reply = new byte[112];
                    System.arraycopy(req, 0, reply, 0, 10);
                    reply[10] = '0';
                    reply[11] = '0';
                    DataOutputStream out = new DataOutputStream(c.getOutputStream());
                    out.writeShort(reply.length);
                    out.write(reply);
                } catch (Exception ignored) {
                    // the test reads the outcome from the client
                }
            });
            t.start();
            SydApi api = new SydApiBuilder().setIp("127.0.0.1").setPort(s.getLocalPort()).build();
            assertEquals(-4, code(api::getStatus));
            // Joining lets the server thread finish before the try block closes its socket.
            t.join();
        }
    }
}
