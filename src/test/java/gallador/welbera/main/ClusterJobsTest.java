package gallador.welbera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.bouncycastle.asn1.x509.Certificate;

import com.welbera.DaToSHCA;
import com.welbera.SydApi;
import com.welbera.SydApiException;
import com.welbera.entity.DeviceInfo;
import com.welbera.log.SydLogFactory;
import com.welbera.pool.PoolConfig;
import com.welbera.proto.Util;
import com.welbera.proxy.ProxyInvocationHandler;

import standin.StandInDevice;

/** Cluster, pool and logging, run as a user runs them against two stand-in devices. */
public class ClusterJobsTest {
    private StandInDevice a;
    private StandInDevice b;
    private String[] ips = { "127.0.0.1", "127.0.0.1" };

    @Before
    public void start() throws Exception {
        a = new StandInDevice(0).start();
        b = new StandInDevice(0).start();
    }

    @After
    public void stop() throws Exception {
        a.stop();
        b.stop();
    }

    private int[] ports() {
        return new int[] { a.getPort(), b.getPort() };
    }

    private SydApi cluster() {
        return SydApiClusterBuilder.SYD_Short_Connect_Ex(ips, ports(), 1000, 4000);
    }

    /** The links the proxy holds, one a device; stopping a stand-in leaves its open links up. */
    private static SydApi4j[] links(SydApi api) {
        return ((ProxyInvocationHandler) api.getProxyHandler()).getApis();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void clusterCallsAnswer() {
        SydApi api = cluster();
        assertEquals("SYD-STANDIN", ((DeviceInfo) api.getStatus().get("DeviceInfo")).getDeviceName());
        assertTrue(api.GenerateRandom(8).matches("[0-9A-Fa-f]{16}"));
    }

    @Test
    public void clusterGoesOnThroughTheOtherWhenOneIsDown() throws Exception {
        SydApi api = cluster();
        b.stop();
        links(api)[1].disconnect();
        assertEquals(16, api.GenerateRandom(8).length());
    }

    @Test
    public void clusterAllDownThrowsTheHandlersCode() throws Exception {
        SydApi api = cluster();
        a.stop();
        b.stop();
        api.disconnect();
        assertEquals(-9, ClientTest.code(() -> api.GenerateRandom(8)));
    }

    @Test
    public void connectOnTheClusterThrows() {
        SydApi api = cluster();
        try {
            api.connect("127.0.0.1", a.getPort(), null, 1000);
            fail("connect answered");
        } catch (SydApiException e) {
            assertTrue(e.getMessage().contains("集群连接模式"));
        }
    }

    @Test
    public void clusterCertMethodsRunOnEveryDevice() throws Exception {
        SydApi api = cluster();
        Certificate c = CertJobsTest.cert((KeyPair) a.keys.get(4), 0x7701, "CN=Cluster,O=Welbera");
        api.importCert(c.getEncoded("DER"), "1".getBytes());
        api.importCertAddHT(Util.encodeBase64(c.getEncoded("DER")), "2".getBytes());
        for (int port : ports()) {
            SydApi one = new SydApiBuilder().setIp("127.0.0.1").setPort(port).build();
            assertEquals(Util.encodeBase64(c.getEncoded("DER")), one.GetX509CertFileBySN("7701", 1));
            assertEquals(Util.encodeBase64(c.getEncoded("DER")), one.GetX509CertFileBySN("7701", 2));
        }
        assertEquals(c.getSubject().toString(), api.SYD_Get_X509_CertInfo_HA(c.getEncoded("DER"), null).getSubject());
        assertEquals(56300, ClientTest.code(() -> api.importCert(new byte[] { 1, 2, 3 }, "1".getBytes())));
    }

    @Test
    public void clusterMethodRunsOnceOnEachDevice() throws Exception {
        AtomicInteger imports = new AtomicInteger();
        a.on("\u0080\u0009", "\u0080\n", r -> {
            imports.incrementAndGet();
            return new byte[0];
        });
        Certificate c = CertJobsTest.cert((KeyPair) a.keys.get(4), 0x7702, "CN=Once,O=Welbera");
        cluster().importCert(c.getEncoded("DER"), "1".getBytes());
        assertEquals(1, imports.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void clusterListsOfDifferentLengthsAreRefused() {
        SydApiClusterBuilder.SYD_Short_Connect_Ex(ips, new int[] { a.getPort() }, 1000, 4000);
    }

    @Test
    public void poolGivesOneProxyAThread() throws Exception {
        SydApiPoolBuilder pool = new SydApiPoolBuilder(ips, ports(), 1000, 4000);
        SydApi mine = pool.build();
        assertSame(mine, pool.build());
        AtomicReference<SydApi> other = new AtomicReference<SydApi>();
        Thread t = new Thread(() -> other.set(pool.build()));
        t.start();
        t.join();
        assertNotSame(mine, other.get());
        assertEquals(16, other.get().GenerateRandom(8).length());
    }

    @Test
    public void poolCheckDropsADeadDeviceAndReconnectsIt() throws Exception {
        PoolConfig config = new PoolConfig();
        config.setMaxIdle(100);
        SydApi api = new SydApiPoolBuilder(config, ips, ports(), 1000, 4000).build();
        SydApi4j[] links = links(api);
        int port = a.getPort();
        a.stop();
        links[0].disconnect();
        await(() -> links[0] == null);
        Thread.sleep(300);
        assertNull(links[0]);
        a = new StandInDevice(port).start();
        await(() -> links[0] != null);
        assertEquals(2, links[0].GenerateRandom(1).length());
    }

    @Test
    public void poolFreesAnIdleEntryAndBuildsANewOne() throws Exception {
        PoolConfig config = new PoolConfig();
        config.setMaxIdle(100);
        config.setMaxUseless(200);
        SydApiPoolBuilder pool = new SydApiPoolBuilder(config, ips, ports(), 1000, 4000);
        SydApi first = pool.build();
        assertEquals(0, first.disconnect());
        SydApi4j[] freed = links(first);
        assertEquals(16, first.GenerateRandom(8).length());
        Thread.sleep(800);
        assertEquals(-1, ClientTest.code(() -> freed[0].GenerateRandom(8)));
        SydApi next = pool.build();
        assertNotSame(first, next);
        assertEquals(16, next.GenerateRandom(8).length());
    }

    private static File logFile(File dir) {
        return new File(dir, "sydapi-log_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
    }

    private static File logTo(int level) throws Exception {
        File dir = Files.createTempDirectory("sydapi-logs").toFile();
        SydLogFactory.pcLogPath = dir.getPath();
        SydLogFactory.iLogLevel = level;
        return dir;
    }

    @Test
    public void levelThreeLogsRequestAndReply() throws Exception {
        File dir = logTo(3);
        try {
            cluster().GenerateRandom(8);
            await(() -> logFile(dir).exists() && read(logFile(dir)).contains("reply "));
            assertTrue(read(logFile(dir)).contains("request "));
        } finally {
            SydLogFactory.iLogLevel = 0;
        }
    }

    @Test
    public void levelOneLogsAnErrorAndZeroNothing() throws Exception {
        int dead = a.getPort();
        a.stop();
        File dir = logTo(1);
        try {
            ClientTest.code(() -> new SydApiBuilder().setIp("127.0.0.1").setPort(dead).build());
            await(() -> logFile(dir).exists() && read(logFile(dir)).contains("failed"));
            File none = logTo(0);
            ClientTest.code(() -> new SydApiBuilder().setIp("127.0.0.1").setPort(dead).build());
            cluster().GenerateRandom(8);
            Thread.sleep(1200);
            assertEquals(0, none.list().length);
        } finally {
            SydLogFactory.iLogLevel = 0;
        }
    }

    @Test
    public void versionPrintsTheClientsVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().trim().endsWith(SydApi4j.getVersion()));
    }

    @Test
    public void daToShcaOpensAndClosesItsServer() throws Exception {
        DaToSHCA da = new DaToSHCA();
        DaToSHCA.da_handle h = new DaToSHCA.da_handle();
        assertTrue(da.DA_OpenHsmServer(h, "127.0.0.1", a.getPort()));
        assertTrue(da.DA_CloseHsmServer(h));
        b.stop();
        assertFalse(da.DA_OpenHsmServer(h, "127.0.0.1", b.getPort()));
    }

    /** error() reads the message the device pushes after a failed command, so the next command answers. */
    @Test
    public void errorReadsTheMessageAFailureLeaves() {
        a.pushErrors = true;
        SydApi api = new SydApiBuilder().setIp("127.0.0.1").setPort(a.getPort()).build();
        assertEquals(0x21, ClientTest.code(() -> api.MACCalc(2, 0, 1, 8, "K099", new byte[8])));
        api.error();
        assertEquals(16, api.GenerateRandom(8).length());
    }

    @Test
    public void rawSendsGiveTheWholeReply() {
        SydApi api = new SydApiBuilder().setIp("127.0.0.1").setPort(a.getPort()).build();
        byte[] reply = api.directBytes("12345678SK0008".getBytes(StandardCharsets.US_ASCII));
        assertEquals("12345678SL00", new String(reply, 2, 12, StandardCharsets.US_ASCII));
        assertEquals(2 + 12 + 8, reply.length);
        assertTrue(api.send("12345678SK0004").startsWith("\u0000\u001012345678SL00"));
        byte[] b64 = api.send(Util.encodeBase64("12345678Y8003".getBytes(StandardCharsets.US_ASCII)).getBytes());
        assertEquals("12345678Y900", new String(Util.decodeBase64(new String(b64)), 2, 12, StandardCharsets.US_ASCII));
        api.free();
        assertEquals(-1, ClientTest.code(() -> api.GenerateRandom(8)));
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
