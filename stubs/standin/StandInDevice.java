package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * STAND-IN DEVICE. This is not the hardware security module: it stands in for it so that the client
 * can be run and tested. A TCP server on 127.0.0.1 that reads the client's messages (2-byte
 * big-endian length, 8-byte header, 2-byte command, fields), does each operation for real with
 * Bouncy Castle on keys it holds in memory, and answers with the same header, the reply command, a
 * 2-byte error ("00" is success) and the reply fields.
 *
 * Run: java standin.StandInDevice [port] (8889 by default, as SydApiBuilder's default).
 */
public class StandInDevice {
    /** Device error codes, as the client's RetWrap.transMsg lists them. */
    public static final String KEY_NOT_FOUND = "21";
    public static final String BAD_DATA = "15";
    public static final String NO_SUCH_COMMAND = "81";

    /** An answer with a device error code. */
    public static class DeviceError extends RuntimeException {
        final String code;

        public DeviceError(String code) {
            super(code);
            this.code = code;
        }
    }

    /** One command: its reply command code and what it does with the request fields. */
    public interface Command {
        byte[] run(Request r) throws Exception;
    }

    /** The fields of one request, read in order. */
    public static class Request {
        private final byte[] fields;
        private int at;

        Request(byte[] fields) {
            this.fields = fields;
        }

        public byte[] take(int n) {
            if (n < 0 || at + n > fields.length) throw new DeviceError(BAD_DATA);
            byte[] r = Arrays.copyOfRange(fields, at, at + n);
            at += n;
            return r;
        }

        /** n ASCII decimal digits as a number. */
        public int digits(int n) {
            try {
                return Integer.parseInt(new String(take(n), StandardCharsets.US_ASCII));
            } catch (NumberFormatException e) {
                throw new DeviceError(BAD_DATA);
            }
        }

        public byte[] rest() {
            return take(fields.length - at);
        }
    }

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private final SecureRandom random = new SecureRandom();
    private final ServerSocket server;
    private Thread acceptor;
    private final Map<String, String> replyCodes = new HashMap<String, String>();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    /** The local master key, which protects the keys handed out. */
    public final byte[] lmk = new byte[16];
    /** Keys by index: symmetric keys as byte[], key pairs as KeyPair. */
    public final Map<Integer, Object> keys = new ConcurrentHashMap<Integer, Object>();
    /** When set, an error reply is followed by a message telling the error, which the client's error() reads. */
    public volatile boolean pushErrors;

    public StandInDevice(int port) throws Exception {
        random.nextBytes(lmk);
        keys.put(1, symmetric("SM4", 128));
        keys.put(2, symmetric("DESede", 168));
        keys.put(3, symmetric("AES", 128));
        KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", "BC");
        sm2.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        keys.put(4, sm2.generateKeyPair());
        keys.put(5, sm2.generateKeyPair());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "BC");
        rsa.initialize(2048, random);
        keys.put(6, rsa.generateKeyPair());
        register();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    private byte[] symmetric(String alg, int bits) throws Exception {
        KeyGenerator g = KeyGenerator.getInstance(alg, "BC");
        g.init(bits, random);
        return g.generateKey().getEncoded();
    }

    /** The key at this index, or the device's "key not found". */
    Object key(int index) {
        Object k = keys.get(index);
        if (k == null) throw new DeviceError(KEY_NOT_FOUND);
        return k;
    }

    KeyPair keyPair(int index) {
        Object k = key(index);
        if (!(k instanceof KeyPair)) throw new DeviceError(KEY_NOT_FOUND);
        return (KeyPair) k;
    }

    byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /** a then b. */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** b after 4 ASCII digits of its length. */
    static byte[] lengthAnd(byte[] b) {
        return concat(String.format("%04d", b.length).getBytes(StandardCharsets.US_ASCII), b);
    }

    /** b after a 2-byte big-endian length. */
    static byte[] length2And(byte[] b) {
        return concat(new byte[] {(byte) (b.length >> 8), (byte) b.length}, b);
    }

    /** Adds a command: request code and reply code as their two characters or hex, e.g. "SK", "SL". */
    public void on(String request, String reply, Command c) {
        replyCodes.put(request, reply);
        commands.put(request, c);
    }

    private void register() {
        on("\u0001\u0000", "\u0001\u0000", r -> deviceInfo());
        on("SK", "SL", r -> randomBytes(r.digits(4)));
        on("Y8", "Y9", r -> randomBytes(r.digits(3)));
        on("\u0001\u0001", "\u0001\u0002", r -> randomBytes(r.digits(4)));
        SymmetricCommands.register(this);
        HashMacCommands.register(this);
        AsymmetricCommands.register(this);
        KeyCommands.register(this);
        SignatureCommands.register(this);
        CertCommands.register(this);
        PinCommands.register(this);
        ManufactureCommands.register(this);
        NetSignCommands.register(this);
        EnvelopeCommands.register(this);
        ZYCommands.register(this);
    }

    /** The 100 bytes of command 0100: issuer, name, serial, version, abilities, buffer size. */
    private byte[] deviceInfo() {
        byte[] d = new byte[100];
        put(d, 0, "WELBERA STAND-IN");
        put(d, 40, "SYD-STANDIN");
        System.arraycopy(new byte[] {0x20, 0x26, 0x12, 0x17, 0x00, 0x01}, 0, d, 56, 6);
        put(d, 72, "1.00");
        d[76] = 0x20;
        d[77] = 0x12;
        d[85] = 0x01; // SM2 modulus 256 bits, little endian
        d[87] = 0x08; // RSA modulus 2048 bits
        d[98] = 0x20; // buffer size
        return d;
    }

    private static void put(byte[] d, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, d, at, b.length);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Accepts connections in a background thread, one thread per connection. */
    public StandInDevice start() {
        acceptor = new Thread(this::acceptLoop, "stand-in-device");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** Closes the server; once this returns, connections to its port are refused. */
    public void stop() throws IOException {
        server.close();
        try {
            // the socket is closed for good only when the thread blocked in accept has left it
            if (acceptor != null) acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int len = in.readUnsignedShort();
                byte[] body = new byte[len];
                in.readFully(body);
                byte[] reply = answer(body);
                out.writeShort(reply.length);
                out.write(reply);
                if (pushErrors && !(reply[10] == '0' && reply[11] == '0')) {
                    byte[] msg = ("device error " + new String(reply, 10, 2, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.US_ASCII);
                    out.writeShort(msg.length);
                    out.write(msg);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    /** The reply body (without the length) to one request body. */
    byte[] answer(byte[] body) {
        if (body.length < 10) return frame(new byte[8], "\u0000\u0000", BAD_DATA, new byte[0]);
        byte[] header = Arrays.copyOf(body, 8);
        String cmd = new String(body, 8, 2, StandardCharsets.ISO_8859_1);
        Command c = commands.get(cmd);
        if (c == null) return frame(header, cmd, NO_SUCH_COMMAND, new byte[0]);
        try {
            byte[] out = c.run(new Request(Arrays.copyOfRange(body, 10, body.length)));
            return frame(header, replyCodes.get(cmd), "00", out);
        } catch (DeviceError e) {
            return frame(header, replyCodes.get(cmd), e.code, new byte[0]);
        } catch (Exception e) {
            // any other failure of the operation is bad data
            return frame(header, replyCodes.get(cmd), BAD_DATA, new byte[0]);
        }
    }

    private static byte[] frame(byte[] header, String cmd, String error, byte[] fields) {
        byte[] r = new byte[12 + fields.length];
        System.arraycopy(header, 0, r, 0, 8);
        System.arraycopy(cmd.getBytes(StandardCharsets.ISO_8859_1), 0, r, 8, 2);
        System.arraycopy(error.getBytes(StandardCharsets.ISO_8859_1), 0, r, 10, 2);
        System.arraycopy(fields, 0, r, 12, fields.length);
        return r;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8889;
        StandInDevice d = new StandInDevice(port);
        System.out.println("stand-in device listening on 127.0.0.1:" + d.getPort());
        d.acceptLoop();
    }
}
