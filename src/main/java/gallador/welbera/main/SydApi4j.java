package gallador.welbera.main;

import com.welbera.RetWrap;
import com.welbera.SydApi;
import com.welbera.SydApiException;
import com.welbera.cert.X509;
import com.welbera.entity.DeviceInfo;
import com.welbera.entity.Struct;
import com.welbera.log.ILogger;
import com.welbera.log.SydLogFactory;
import com.welbera.proto.PacketSection;
import com.welbera.proto.ProtoOpt;
import com.welbera.proto.Util;
import com.welbera.trans.PacketSN;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gallador.welbera.main.proto.Proto0100;
import gallador.welbera.main.proto.Proto0102;
import gallador.welbera.main.proto.Proto0103;
import gallador.welbera.main.proto.Proto0200;
import gallador.welbera.main.proto.Proto4D41;
import gallador.welbera.main.proto.Proto4D43;
import gallador.welbera.main.proto.Proto6A;
import gallador.welbera.main.proto.Proto6BXF;
import gallador.welbera.main.proto.Proto6C;
import gallador.welbera.main.proto.Proto6D;
import gallador.welbera.main.proto.Proto6E;
import gallador.welbera.main.proto.Proto72;
import gallador.welbera.main.proto.Proto73;
import gallador.welbera.main.proto.Proto74;
import gallador.welbera.main.proto.Proto75;
import gallador.welbera.main.proto.Proto76;
import gallador.welbera.main.proto.Proto77;
import gallador.welbera.main.proto.Proto78;
import gallador.welbera.main.proto.Proto79;
import gallador.welbera.main.proto.Proto7A;
import gallador.welbera.main.proto.Proto7B;
import gallador.welbera.main.proto.Proto7C;
import gallador.welbera.main.proto.Proto7E;
import gallador.welbera.main.proto.Proto8003;
import gallador.welbera.main.proto.Proto8004;
import gallador.welbera.main.proto.Proto8005;
import gallador.welbera.main.proto.Proto8006;
import gallador.welbera.main.proto.Proto8008;
import gallador.welbera.main.proto.Proto8009;
import gallador.welbera.main.proto.Proto8016;
import gallador.welbera.main.proto.Proto8017;
import gallador.welbera.main.proto.Proto8018;
import gallador.welbera.main.proto.Proto8019;
import gallador.welbera.main.proto.Proto8024;
import gallador.welbera.main.proto.Proto8025;
import gallador.welbera.main.proto.Proto8026;
import gallador.welbera.main.proto.Proto80;
import gallador.welbera.main.proto.Proto81;
import gallador.welbera.main.proto.Proto82;
import gallador.welbera.main.proto.Proto90;
import gallador.welbera.main.proto.Proto91;
import gallador.welbera.main.proto.Proto97;
import gallador.welbera.main.proto.Proto98;
import gallador.welbera.main.proto.Proto99;
import gallador.welbera.main.proto.ProtoA0;
import gallador.welbera.main.proto.ProtoA2;
import gallador.welbera.main.proto.ProtoA4;
import gallador.welbera.main.proto.ProtoCA;
import gallador.welbera.main.proto.ProtoCC;
import gallador.welbera.main.proto.ProtoE0;
import gallador.welbera.main.proto.ProtoE2;
import gallador.welbera.main.proto.ProtoHV;
import gallador.welbera.main.proto.ProtoLB;
import gallador.welbera.main.proto.ProtoLF;
import gallador.welbera.main.proto.ProtoMA;
import gallador.welbera.main.proto.ProtoMC;
import gallador.welbera.main.proto.ProtoMS;
import gallador.welbera.main.proto.ProtoMU;
import gallador.welbera.main.proto.ProtoNE;
import gallador.welbera.main.proto.ProtoQ1;
import gallador.welbera.main.proto.ProtoQ2;
import gallador.welbera.main.proto.ProtoQP;
import gallador.welbera.main.proto.ProtoQQ;
import gallador.welbera.main.proto.ProtoQX;
import gallador.welbera.main.proto.ProtoS0;
import gallador.welbera.main.proto.ProtoS1;
import gallador.welbera.main.proto.ProtoS2;
import gallador.welbera.main.proto.ProtoS3;
import gallador.welbera.main.proto.ProtoS4;
import gallador.welbera.main.proto.ProtoS5;
import gallador.welbera.main.proto.ProtoS6;
import gallador.welbera.main.proto.ProtoS7;
import gallador.welbera.main.proto.ProtoS8;
import gallador.welbera.main.proto.ProtoS9;
import gallador.welbera.main.proto.ProtoSA;
import gallador.welbera.main.proto.ProtoSB;
import gallador.welbera.main.proto.ProtoSC;
import gallador.welbera.main.proto.ProtoSD;
import gallador.welbera.main.proto.ProtoSE;
import gallador.welbera.main.proto.ProtoSF;
import gallador.welbera.main.proto.ProtoSK;
import gallador.welbera.main.proto.ProtoY8;

/**
 * The client of the device: one TCP connection, one request at a time. Every method builds the
 * request of its command's Proto, sends it and checks the reply in {@link #exec}.
 */
public class SydApi4j implements SydApi {
    private static final String VERSION = "1.0.0";
    private static final ILogger LOG = SydLogFactory.getInstance().getLogger(SydApi4j.class);

    private SydApiBuilder builder;
    private Socket socket;
    private String ip;
    private int port;

    public static String getVersion() {
        return VERSION;
    }

    public void keepBuilder(SydApiBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void init(SydApiBuilder builder) {
        keepBuilder(builder);
    }

    @Override
    public SydApi connect(String ip, int port, String auth, int timeout) {
        return connect(ip, port, auth, timeout, timeout);
    }

    /** Opens the connection within connectTimeout; each reply must come within dealTimeout. */
    @Override
    public SydApi connect(String ip, int port, String auth, int connectTimeout, int dealTimeout) {
        this.ip = ip;
        this.port = port;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), connectTimeout);
            s.setSoTimeout(dealTimeout);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            close(s);
            LOG.error("connect " + ip + ":" + port + " failed: " + e.getMessage());
            throw new SydApiException("网络错误: " + e.getMessage(), -1, e);
        }
        if (socket != null) close(socket);
        socket = s;
        return this;
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing more to release
        }
    }

    @Override
    public int disconnect() {
        if (socket != null) {
            close(socket);
            socket = null;
        }
        return 0;
    }

    @Override
    public void free() {
        disconnect();
    }

    /** A plain client stands for one device; the cluster proxy answers this with its handler. */
    @Override
    public Object getProxyHandler() {
        return null;
    }

    /** Writes the message held in bb[0, position) and returns a buffer for the reply. */
    protected ByteBuffer syncSend(ByteBuffer bb) {
        if (socket == null) throw new SydApiException("网络错误: 未连接", -1);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(bb.array(), 0, bb.position());
            out.flush();
        } catch (IOException e) {
            LOG.error("send to " + ip + ":" + port + " failed: " + e.getMessage());
            throw new SydApiException("网络错误: " + e.getMessage(), -2, e);
        }
        return ByteBuffer.allocate(2 + 0xFFFF);
    }

    /** Reads one reply framed by its 2-byte length into rb, left in write mode as parse expects. */
    protected ByteBuffer syncRead(ByteBuffer rb) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int len = in.readUnsignedShort();
            byte[] body = new byte[len];
            in.readFully(body);
            rb.clear();
            rb.putShort((short) len).put(body);
            return rb;
        } catch (IOException e) {
            LOG.error("read from " + ip + ":" + port + " failed: " + e.getMessage());
            throw new SydApiException("网络错误: " + e.getMessage(), -3, e);
        }
    }

    /**
     * Sends the request of proto with these data fields and returns the reply's data map. The
     * header must echo the request's sequence number (-4), the command must be replyCommand, the
     * reply code of the command's DTO (-5), and an error other than "00" throws the device's code.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> exec(ProtoOpt proto, Map<String, Object> data, String replyCommand) {
        Map<String, Object> packet = new HashMap<String, Object>();
        PacketSN sn = PacketSN.gen();
        packet.put("header", sn.getSn().array());
        packet.put("data", data);
        ByteBuffer bb = proto.rend(packet);
        if (LOG.isDebugEnabled()) LOG.debug("request " + Util.bytes2HexString(Arrays.copyOf(bb.array(), bb.position())));
        synchronized (this) {
            bb = syncRead(syncSend(bb));
        }
        if (LOG.isDebugEnabled()) LOG.debug("reply " + Util.bytes2HexString(Arrays.copyOf(bb.array(), bb.position())));
        Map<String, Object> ret = proto.parse(bb, packet).toMap();
        if (!Arrays.equals(sn.getSn().array(), ((PacketSection) ret.get("header")).getBytes())) {
            throw fail(new SydApiException(null, -4));
        }
        if (!replyCommand.equals(Util.bytes2HexString(((PacketSection) ret.get("command")).getBytes()))) {
            throw fail(new SydApiException(null, -5));
        }
        ret = (Map<String, Object>) ret.get("data");
        PacketSection error = (PacketSection) ret.get("error");
        byte[] be = error.getBytes();
        if (!(be[0] == '0' && be[1] == '0' || be[0] == 0 && be[1] == 0)) {
            throw fail(new SydApiException(error.getInfo(), error.autoInt()));
        }
        return ret;
    }

    private static SydApiException fail(SydApiException e) {
        LOG.error(e.toString());
        return e;
    }

    /** The bytes of a reply field, or null when the reply has none. */
    protected static byte[] field(Map<String, Object> reply, String name) {
        PacketSection s = (PacketSection) reply.get(name);
        return s == null ? null : s.getBytes();
    }

    /** A request data map from name, value pairs. */
    protected static Map<String, Object> data(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Override
    public RetWrap getStatus() {
        Map<String, Object> reply = exec(new Proto0100(), data(), "0100");
        RetWrap ret = new RetWrap();
        ret.put("DeviceInfo", new DeviceInfo(field(reply, "deviceinfo")));
        return ret;
    }

    // ---- SydCertApi ----

    /** Command 6E: the serial number the device gives the certificate (keyType 0 signing, 1 encryption). */
    @Override
    public String getX509SN(int keyType, byte[] certData) {
        Map<String, Object> reply = exec(new Proto6E(),
                data("certificateModel$option", keyType, "certificateDn", certData), "3646");
        return new String(field(reply, "sn")).trim();
    }

    /** Command 7E: the public key the certificate's DN carries, Base64. */
    @Override
    public String GetDNPublicKey(int keyType, byte[] certFile) {
        Map<String, Object> reply = exec(new Proto7E(),
                data("userCertificateType$option", keyType, "DN", certFile), "3746");
        return Util.encodeBase64(field(reply, "publicKey"));
    }

    /** Command QQ: the public key of the RSA pair at keyIndex (keyType 0 signing, 1 encryption), hex. */
    @Override
    public String RSAGetPublicKeyC(String keyIndex, int keyType) {
        return publicKeyHex(keyIndex, keyType);
    }

    /** Command QQ: the public key of the SM2 pair at keyIndex (keyType 0 signing, 1 encryption), hex. */
    @Override
    public String SM2GetPublicKeyC(String keyIndex, int keyType) {
        return publicKeyHex(keyIndex, keyType);
    }

    /** Command QP: the private key at keyIndex as the device hands it out (under the LMK), hex. */
    @Override
    public String SM2GetPrivateKeyC(String keyIndex) {
        Map<String, Object> reply = exec(new ProtoQP(), data("privateKeyTag", keyIndex), "5152");
        return Util.bytes2HexString(field(reply, "privateKey"));
    }

    /** Command QX: the 4-digit tag is the key type then the 3-digit index; the public key, hex. */
    @Override
    public String SM2GetPublicKeyC_QX(int keyType, int keyIndex) {
        String tag = String.format("%d%03d", keyType, keyIndex);
        Map<String, Object> reply = exec(new ProtoQX(), data("privateKeyTag", tag), "5159");
        return Util.bytes2HexString(field(reply, "publicKey"));
    }

    /** Command 8016: the device reads the certificate; its fields are decoded as GBK. */
    @Override
    public X509 GetX509CertInfo(String cert) {
        return certInfo(cert.getBytes(), "GBK");
    }

    /** Command 8017: the certificate of this hexadecimal serial number and type, Base64. */
    @Override
    public String GetX509CertFileBySN(String SN, int keyType) {
        Map<String, Object> reply = exec(new Proto8017(), data("userId", SN, "type", keyType), "8018");
        return Util.encodeBase64(field(reply, "cert"));
    }

    /**
     * Local: the Base64 certificate as the device takes certificate data, the hexadecimal text of
     * its DER bytes. keyType must be 9 (SM2) or 'Z' (RSA).
     */
    @Override
    public String GetX509CertFileC(String cert, int keyType) {
        if (keyType != 9 && keyType != 'Z') {
            throw new SydApiException("无效的证书类型: " + keyType, -1);
        }
        return Util.bytes2HexString(Util.decodeBase64(cert));
    }

    /** Command 8016 as GetX509CertInfo, the fields decoded in the Chinese charset HANType (GBK when null). */
    @Override
    public X509 SYD_Get_X509_CertInfo_HA(byte[] x509Cert, String HANType) {
        return certInfo(x509Cert, blank(HANType) ? "GBK" : HANType);
    }

    /**
     * Command 8008 from the first packet: certAllNum, realCertNum, certLenMax (Integer) and
     * certDN (GBK text) of the certificates of keyType (1 signing, 2 encryption).
     */
    @Override
    public RetWrap getAllCert(int keyType) throws UnsupportedEncodingException {
        Map<String, Object> reply = exec(new Proto8008(), data("dataFlag$option", 0, "sqlite3", keyType), "8009");
        RetWrap ret = new RetWrap();
        ret.put("certAllNum", count(field(reply, "certAllNum")));
        ret.put("realCertNum", count(field(reply, "realCertNum")));
        ret.put("certLenMax", count(field(reply, "certLenMax")));
        byte[] dn = field(reply, "certDN");
        ret.put("certDN", dn == null ? "" : new String(dn, "GBK").trim());
        return ret;
    }

    /** Command 8009: imports the certificate as type certType (1 signing, 2 encryption). */
    @Override
    public RetWrap importCert(byte[] cert, byte[] certType) {
        exec(new Proto8009(), data("certData", cert, "organizationId", certType), "800A");
        return new RetWrap();
    }

    /** importCert of the Base64 certificate with the PEM head and tail added when it lacks them. */
    @Override
    public RetWrap importCertAddHT(String cert, byte[] keyType) {
        String pem = cert.trim();
        if (!pem.startsWith("-----BEGIN")) {
            pem = "-----BEGIN CERTIFICATE-----\n" + pem + "\n-----END CERTIFICATE-----";
        }
        return importCert(pem.getBytes(), keyType);
    }

    /** Command QQ with the tag key type then key index. */
    private String publicKeyHex(String keyIndex, int keyType) {
        Map<String, Object> reply = exec(new ProtoQQ(), data("privateKeyTag", keyType + keyIndex), "5152");
        return Util.bytes2HexString(field(reply, "publicKey"));
    }

    /**
     * Command 8016 and its certInfo read as items each after a 2-byte big-endian length: serial
     * number, subject, issuer, not before, not after, then the public key as hexadecimal text.
     */
    private X509 certInfo(byte[] cert, String charset) {
        Map<String, Object> reply = exec(new Proto8016(), data("cert", cert), "8017");
        byte[] info = field(reply, "certInfo");
        Charset cs = Charset.forName(charset);
        X509 x = new X509();
        int at = 0;
        String[] items = new String[5];
        for (int i = 0; i < items.length && info != null && at + 2 <= info.length; i++) {
            int len = ((info[at] & 0xFF) << 8) | (info[at + 1] & 0xFF);
            if (at + 2 + len > info.length) break;
            items[i] = new String(info, at + 2, len, cs).trim();
            at += 2 + len;
        }
        x.setSerialNumber(items[0]);
        x.setSubject(items[1]);
        x.setIssuer(items[2]);
        x.setNotBefore(items[3]);
        x.setNotAfter(items[4]);
        if (info != null && at + 2 <= info.length) {
            x.setPubKey(info, at, info.length - at);
        }
        return x;
    }

    /** A count field: ASCII decimal digits as a number, other bytes as big-endian binary. */
    private static Integer count(byte[] b) {
        if (b == null || b.length == 0) return 0;
        String s = new String(b).trim();
        if (s.matches("\\d+")) return Integer.valueOf(s);
        int v = 0;
        for (byte x : b) v = (v << 8) | (x & 0xFF);
        return v;
    }

    // ---- SydManufactureApi ----

    /**
     * Command 90, the fields in the order of the parameters: certKeyIndex as equipType, password
     * as equipNo, signCert as equipSk, encryptCert as equipPk, rootCert as manuPk, meshCert as
     * authSign.
     */
    @Override
    public boolean setDevCert(String certKeyIndex, String password, byte[] signCert, byte[] encryptCert,
            byte[] rootCert, byte[] meshCert) {
        exec(new Proto90(), data("equipType", certKeyIndex, "equipNo", password, "equipSk", signCert,
                "equipPk", encryptCert, "manuPk", rootCert, "authSign", meshCert), "3931");
        return true;
    }

    /** Command 91: signCert as equipSk, encryptCert as equipPk, devInfo as authSign. */
    @Override
    public boolean changeDevCert(byte[] signCert, byte[] encryptCert, byte[] devInfo) {
        exec(new Proto91(), data("equipSk", signCert, "equipPk", encryptCert, "authSign", devInfo), "3932");
        return true;
    }

    /**
     * Command HV: GMID (the device number) and GMVersion (the software version). The HV reply
     * (ProtoHV, DTOHV) has no certificate or capacity fields, so the javadoc's other keys stay
     * absent.
     */
    @Override
    public RetWrap getDeviceCertiInfo() {
        Map<String, Object> reply = exec(new ProtoHV(), data(), "4857");
        RetWrap ret = new RetWrap();
        ret.put("GMID", new String(field(reply, "equipNo")).trim());
        ret.put("GMVersion", new String(field(reply, "softVersion")).trim());
        return ret;
    }

    /** Command HV with IndexInCert as num: hardwareId and firmVersion, as in getDeviceCertiInfo. */
    @Override
    public RetWrap getVersion(String IndexInCert) {
        Map<String, Object> reply = exec(new ProtoHV(), data("num", IndexInCert), "4857");
        RetWrap ret = new RetWrap();
        ret.put("hardwareId", new String(field(reply, "equipNo")).trim());
        ret.put("firmVersion", new String(field(reply, "softVersion")).trim());
        return ret;
    }

    /** Command 97: the device signs data; the signature, Base64. */
    @Override
    public String deviceSignC(byte[] data) {
        Map<String, Object> reply = exec(new Proto97(), data("hashData", data), "3938");
        return Util.encodeBase64(field(reply, "signature"));
    }

    /** Command 98: writes the token (random code followed by the token). */
    @Override
    public boolean setToken(byte[] tokenWithRand) {
        exec(new Proto98(), data("token", tokenWithRand), "3939");
        return true;
    }

    /** Command 99 on the random code: the AuthHead is equipType, equipNo and authenCode in turn. */
    @Override
    public byte[] calcAuthHead(byte[] random) {
        Map<String, Object> reply = exec(new Proto99(), data("certiContent", random), "3941");
        byte[] type = field(reply, "equipType");
        byte[] no = field(reply, "equipNo");
        byte[] code = field(reply, "authenCode");
        byte[] head = Arrays.copyOf(type, type.length + no.length + code.length);
        System.arraycopy(no, 0, head, type.length, no.length);
        System.arraycopy(code, 0, head, type.length + no.length, code.length);
        return head;
    }

    // ---- SydSYMApi: symmetric encryption (Q1 encrypts, Q2 decrypts; E0 for SM4 CBC in parts) ----

    /** Algorithm codes of the API: 0 DES, 1 3DES, 2 AES, 3 SSF33, 4 SM4. */
    private static final int SYM_DES = 0, SYM_3DES = 1, SYM_AES = 2, SYM_SSF33 = 3, SYM_SM4 = 4;
    /** Q1/Q2 (and E0) roundModel options: ECB and CBC. */
    private static final int ECB = 0, CBC = 1;
    /** The pad mode of the methods that take none: F padding (mode 1); _nofill uses 0. */
    private static final int FILL = 1, NOFILL = 0;

    /** The Q1/Q2 alg option of an API algorithm code (Q1/Q2: 0 DES, 1 3DES, 2 IDEA, 3 SM1, 4 AES, 5 SM4). */
    private static int symAlg(int algorithm) {
        switch (algorithm) {
            case SYM_DES:
                return 0;
            case SYM_3DES:
                return 1;
            case SYM_AES:
                return 4;
            case SYM_SM4:
                return 5;
            default:
                throw new SydApiException("不支持的算法: " + algorithm, -1);
        }
    }

    /** A zero IV of the algorithm's block size: 8 bytes for DES and 3DES, 16 otherwise. */
    private static byte[] zeroIv(int algorithm) {
        return new byte[algorithm == SYM_DES || algorithm == SYM_3DES ? 8 : 16];
    }

    /** A text value as bytes: even-length hex is decoded, anything else is taken as its characters. */
    private static byte[] hexOrText(String s) {
        if (s == null) return null;
        if (s.length() > 0 && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]+")) return Util.hexString2Bytes(s);
        return utf8(s);
    }

    /**
     * Encrypts (Q1) or decrypts (Q2) data with key (an index or a key under the LMK) and returns
     * the reply's data. An IV is sent only in CBC; a missing one is all zeros.
     */
    private byte[] crypt(boolean encrypt, int algorithm, Object key, int roundModel, int mode, byte[] iv, Object data) {
        byte[] vector = null;
        if (roundModel != ECB) {
            vector = iv == null || iv.length == 0 ? zeroIv(algorithm) : iv;
        }
        Map<String, Object> d = data("alg$option", symAlg(algorithm), "roundModel$option", roundModel,
                "fullMode$option", mode, "DEK", key, "infoData", data, "vector", vector);
        Map<String, Object> reply = encrypt ? exec(new ProtoQ1(), d, "5132") : exec(new ProtoQ2(), d, "5133");
        return field(reply, "infoData");
    }

    private static byte[] readFile(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new SydApiException("文件读取错误: " + e.getMessage(), -1, e);
        }
    }

    private static boolean writeFile(String path, byte[] b) {
        try {
            Files.write(Paths.get(path), b);
            return true;
        } catch (IOException e) {
            throw new SydApiException("文件写入错误: " + e.getMessage(), -1, e);
        }
    }

    /**
     * keyType 0 uses the key index keyIndex, 1 the key keys. CBC when an IV is given, else ECB.
     * "msg_all" holds the result: a hex String for an index key, the bytes for a given key.
     */
    @Override
    public RetWrap SYMEnDeData(Boolean encFlag, int keyType, String keyIndex, int alogrithmType, int mode, byte[] keys, byte[] iv, int data) {
        Object key = keyType == 0 ? keyIndex : keys;
        int roundModel = iv == null || iv.length == 0 ? ECB : CBC;
        byte[] out = crypt(!Boolean.FALSE.equals(encFlag), alogrithmType, key, roundModel, mode, iv, data);
        RetWrap ret = new RetWrap();
        ret.put("msg_all", keyType == 0 ? Util.bytes2HexString(out) : out);
        return ret;
    }

    @Override
    public byte[] SYMEncryptData(int alogrithmType, String keyIndex, byte[] data) {
        return SYMEncryptData(alogrithmType, keyIndex, FILL, data);
    }

    @Override
    public byte[] SYMSM4EncDataByIndex(int lenInkeyIndex, String keyIndex, String iv, byte[] data) {
        return crypt(true, SYM_SM4, keyIndex, CBC, FILL, hexOrText(iv), data);
    }

    @Override
    public byte[] SYMEncryptData(int length, String keyIndex, int mode, byte[] data) {
        return crypt(true, length, keyIndex, ECB, mode, null, data);
    }

    @Override
    public byte[] SYMEncryptData_nofill(int lenInkeyIndex, String keyIndex, byte[] data) {
        return SYMEncryptData(lenInkeyIndex, keyIndex, NOFILL, data);
    }

    @Override
    public byte[] SYMDecryptData(int algoid, String keyIndex, byte[] data) {
        return SYMDecryptData(algoid, keyIndex, FILL, data);
    }

    @Override
    public byte[] SYMDecryptData(int algoid, String keyIndex, int mode, byte[] data) {
        return crypt(false, algoid, keyIndex, ECB, mode, null, data);
    }

    @Override
    public byte[] SYMDecryptData_nofill(int algo, String keyIndex, byte[] data) {
        return SYMDecryptData(algo, keyIndex, NOFILL, data);
    }

    /** Decrypts the file encFile with the key keyIndex (keyType the algorithm) into decFile. */
    @Override
    public boolean SYMDecryptDataWithFile(int keyType, String keyIndex, String decFile, String encFile) throws Exception {
        return writeFile(decFile, SYMDecryptData(keyType, keyIndex, readFile(new File(encFile))));
    }

    @Override
    public boolean SM4EncryptFileDataCBC(int algoid, String keyIndex, int mode, int platformIndex, String inFilePath, String outFilePath) {
        return writeFile(outFilePath, SM4EncryptDataCBC(algoid, keyIndex, mode, platformIndex, readFile(new File(inFilePath))));
    }

    /** SM4 in CBC with a zero IV; algoid and platformIndex do not change the request. */
    @Override
    public byte[] SM4EncryptDataCBC(int algoid, String keyIndex, int mode, int platformIndex, byte[] data) {
        return crypt(true, SYM_SM4, keyIndex, CBC, mode, null, data);
    }

    @Override
    public boolean SM4DecryptFileDataCBC(int algoid, String keyIndex, int mode, int platformIndex, String inFilePath, String outFilePath) throws UnsupportedEncodingException {
        return writeFile(outFilePath, SM4DecryptDataCBC(algoid, keyIndex, mode, platformIndex, readFile(new File(inFilePath))));
    }

    @Override
    public byte[] SM4DecryptDataCBC(int algoid, String keyIndex, int mode, int platformIndex, byte[] data) {
        return crypt(false, SYM_SM4, keyIndex, CBC, mode, null, data);
    }

    @Override
    public byte[] SYMEncryptDataCBC(int length, String keyIndex, byte[] data) {
        return SYMEncryptDataCBC(length, keyIndex, FILL, data);
    }

    @Override
    public byte[] SYMEncryptDataCBC(int length, String keyIndex, int mode, byte[] data) {
        return crypt(true, length, keyIndex, CBC, mode, null, data);
    }

    @Override
    public byte[] SYMDecryptDataCBC(int algoid, String keyIndex, byte[] data) {
        return SYMDecryptDataCBC(algoid, keyIndex, FILL, data);
    }

    @Override
    public byte[] SYMDecryptDataCBC(int length, String keyIndex, int mode, byte[] data) {
        return crypt(false, length, keyIndex, CBC, mode, null, data);
    }

    /**
     * Translates the PIN block nPIN from the ZPK keyTag to the ZPK keyA (CA); keyType is the
     * algorithm (1 3DES, 2 SM4), keyData the account. Both blocks are in format 01.
     */
    @Override
    public byte[] transPinFrOneKeyToAno(String keyTag, String keyA, int keyType, String keyData, String nPIN) {
        Map<String, Object> reply = exec(new ProtoCA(), data("sourceZpk", keyTag, "purposeZpk", keyA,
                "algorithmKey", keyType, "sourcePinBlock", nPIN, "sourcePinBlockFormat", "01",
                "purposePinBlockFormat", "01", "account", keyData), "4342");
        return field(reply, "purposePinBlock");
    }

    /** SM4 with the key index (keyType 0) or the key (keyType 1); CBC when iv is given. */
    private byte[] sm4Crypt(boolean encrypt, int keyType, String keyIndex, byte[] data, byte[] iv, int padType, byte[] key) {
        Object k = keyType == 0 ? keyIndex : key;
        int roundModel = iv == null || iv.length == 0 ? ECB : CBC;
        return crypt(encrypt, SYM_SM4, k, roundModel, padType, iv, data);
    }

    @Override
    public byte[] SYD_Encrypt_Data(int keyType, String keyIndex, byte[] data, byte[] iv, int padType, byte[] key) {
        return sm4Crypt(true, keyType, keyIndex, data, iv, padType, key);
    }

    @Override
    public byte[] SYD_Decrypt_Data(int keyType, String keyIndex, byte[] data, byte[] iv, int padType, byte[] key) {
        return sm4Crypt(false, keyType, keyIndex, data, iv, padType, key);
    }

    /** The MU mode option of a MAC algorithm named by its number (0-2) or its name (DES, 3DES, SM4). */
    private static int macMode(String macAlgType) {
        String s = macAlgType == null ? "" : macAlgType.trim().toUpperCase();
        if (s.equals("0") || s.equals("DES")) return 0;
        if (s.equals("1") || s.equals("3DES") || s.equals("DES3")) return 1;
        if (s.equals("2") || s.equals("SM4")) return 2;
        throw new SydApiException("不支持的MAC算法: " + macAlgType, -1);
    }

    /** The MAC of one block (blockNo) of data with the TAK keyIndex (MU). padType is not sent. */
    @Override
    public byte[] SYD_MAC_Data(String iv, String keyIndex, byte[] data, String macAlgType, int blockNo, int padType) {
        Map<String, Object> reply = exec(new ProtoMU(), data("block", blockNo, "keyType$option", 0,
                "mode$option", macMode(macAlgType), "dataType$option", 0, "key", keyIndex,
                "iv", blank(iv) ? null : hexOrText(iv), "MACData", data), "4D56");
        return field(reply, "MAC");
    }

    /** SM4 ECB with F padding: the text's UTF-8 bytes in, the cipher out as hex. */
    @Override
    public String SYMEncrytByKeyIndex(String keyIndex, String data) {
        return Util.bytes2HexString(SYMEncryptData(SYM_SM4, keyIndex, utf8(data)));
    }

    /** The reverse of SYMEncrytByKeyIndex: hex cipher in, the text out. */
    @Override
    public String SYMDecrytByKeyIndex(String keyIndex, String data) {
        return new String(SYMDecryptData(SYM_SM4, keyIndex, Util.hexString2Bytes(data)), StandardCharsets.UTF_8);
    }

    /** Reads the key stored at groupIndex (LF): "CipherKey" the key under the LMK, "KCV" its check value. */
    @Override
    public RetWrap readKey(String groupIndex) {
        Map<String, Object> reply = exec(new ProtoLF(), data("indexFlag", "K", "index", groupIndex), "4C47");
        RetWrap ret = new RetWrap();
        ret.put(RET_CIPHER_KEY, field(reply, "key"));
        ret.put(RET_KCV, field(reply, "keyCheck"));
        ret.put("keyHead", field(reply, "keyHead"));
        return ret;
    }

    /**
     * SM4 in CBC (E0) over one part of a long message: block 0 the whole data, 1 the first part,
     * 2 a middle part, 3 the last. keyType 0 ZEK, 1 TEK; inType and outType 0 binary, 1 hex.
     * "msg_all" is this part's result and "iv" the IV of the next part.
     */
    public RetWrap SM4EncDecDataCBC(boolean en, int keyType, String keyValue, int inType, int outType, byte[] data, byte[] iv, int block) {
        byte[] v = iv == null || iv.length == 0 ? new byte[16] : iv;
        Map<String, Object> reply = exec(new ProtoE0(), data("packSn$option", block, "alg$option", en ? 8 : 9,
                "roundModel$option", CBC, "keyType$option", keyType, "key", keyValue, "inType$option", inType,
                "outType$option", outType, "iv", v, "msg", data), "4531");
        byte[] msg = field(reply, "msg");
        byte[] next = field(reply, "iv");
        if (next == null || next.length == 0) {
            // the next part chains on the last cipher block: the output's when encrypting, the input's when decrypting
            byte[] cipher = en ? (outType == 1 ? Util.hexString2Bytes(new String(msg)) : msg)
                    : (inType == 1 ? Util.hexString2Bytes(new String(data)) : data);
            next = cipher.length >= 16 ? Arrays.copyOfRange(cipher, cipher.length - 16, cipher.length) : v;
        }
        RetWrap ret = new RetWrap();
        ret.put("msg_all", msg);
        ret.put("iv", next);
        return ret;
    }

    // ---- SydHashApi ----

    /** SM3 over msg (76, one block); with a public key and user id the SM2 Z value goes first. */
    private byte[] sm3(byte[] publicKey, byte[] userId, byte[] msg) {
        Map<String, Object> reply = exec(new Proto76(), data("packSn$option", 0, "msg", msg,
                "userId", userId, "publicKey", publicKey), "3737");
        return field(reply, "hash");
    }

    /** SM3 of srcData with the SM2 preprocessing of the public key signData and userId. */
    @Override
    public byte[] SM3HashSNaId(String signData, String userId, byte[] srcData) {
        return sm3(hexOrText(signData), userId == null ? null : utf8(userId), srcData);
    }

    /** need 0: the plain SM3 digest; 1: with the SM2 preprocessing of the public key at index and userId. */
    @Override
    public byte[] SM3Hash(String index, byte[] data, int need, byte[] userId) {
        return need == 0 ? SM3Hash(data) : sm3ByIndex(data, userId, index);
    }

    /** HMAC-SM3 (82) of data under key, or under the key index when no key is given. */
    @Override
    public byte[] SM3Hash(String index, String key, byte[] data) {
        String k = blank(key) ? index : key;
        Map<String, Object> reply = exec(new Proto82(), data("key", k, "hashType$option", 4,
                "contextInfo", new byte[0], "infoData", data), "3833");
        return field(reply, "HAMC");
    }

    @Override
    public byte[] SM3Hash(String keyIndex, byte[] srcData) {
        return SM3Hash(keyIndex, null, srcData);
    }

    @Override
    public byte[] SM3Hash(byte[] data) {
        return sm3(null, null, data);
    }

    /** The MA/MC MACLen option of a MAC length of 4, 8 or 16 bytes (8 otherwise). */
    private static int macLenOption(int macLen) {
        return macLen == 4 ? 0 : macLen == 16 ? 2 : 1;
    }

    /**
     * MAC (MA) of dataByte with the TAK index: algoId the MA algorithm (0 DES, 1 3DES, 2 SM4, 3
     * AES, 4 IDEA, 5 SM1, 6 3DES X9.19), padMode 0 weak and 1 strong padding. macAlgo is not sent.
     */
    @Override
    public byte[] MACCalc(int algoId, int macAlgo, int padMode, int macLen, String index, byte[] dataByte) {
        Map<String, Object> reply = exec(new ProtoMA(), data("alg$option", algoId, "keyType$option", 0,
                "fullMode$option", padMode == 0 ? 0 : 1, "MACLen$option", macLenOption(macLen), "key", index,
                "MACData", dataByte), "4D42");
        return field(reply, "MAC");
    }

    /**
     * MAC (MU) of the first dataLen bytes of matchData with the TAK keyIndex and IV iv, a short IV
     * filled with zero bytes to the block (8 bytes, 16 for SM4); keyId is the algorithm (0 DES, 1
     * 3DES, 2 SM4). keyLen is not sent.
     */
    @Override
    public String MACCalc(int keyIndex, int keyId, String iv, int dataLen, byte[] matchData, int keyLen) {
        byte[] d = dataLen >= 0 && dataLen < matchData.length ? Arrays.copyOf(matchData, dataLen) : matchData;
        byte[] v = blank(iv) ? null : hexOrText(iv);
        int block = zeroIv(keyId == 2 ? SYM_SM4 : keyId).length;
        Map<String, Object> reply = exec(new ProtoMU(), data("block", 0, "keyType$option", 0, "mode$option", keyId,
                "dataType$option", 0, "key", String.valueOf(keyIndex),
                "iv", v == null || v.length >= block ? v : Arrays.copyOf(v, block), "MACData", d), "4D56");
        return new String(field(reply, "MAC"));
    }

    /**
     * Verifies (MC) the MAC ivOfResult of paddedData with the key MACKey; alg as in MACCalc,
     * dataType the key type (0 TAK, 1 ZAK). A mismatch is the device's error.
     */
    @Override
    public void MACCheck(int dataType, int MACLength, String MACKey, int alg, byte[] paddedData, String ivOfResult) {
        exec(new ProtoMC(), data("alg$option", alg, "keyType$option", dataType, "fullMode$option", 0,
                "MACLen$option", macLenOption(MACLength), "key", MACKey, "MAC", ivOfResult, "MACData", paddedData), "4D44");
    }

    /**
     * PBOC MAC (MS) of the data MACKey with the key index: type the key type (0 TAK, 1 ZAK), length
     * the MS mode (0 X9.9, 1 X9.19, 2 SM4 CBC, 3 3DES CBC), blocks the block number (0-3), exec the IV.
     */
    @Override
    public String calcPBOCMAC(int type, int length, String index, byte[] MACKey, int blocks, byte[] exec) {
        Map<String, Object> reply = exec(new ProtoMS(), data("block$option", blocks, "keyType$option", type,
                "mode$option", length, "dataType$option", 0, "key", index,
                "iv", exec == null || exec.length == 0 ? null : exec, "msg", MACKey), "4D54");
        return new String(field(reply, "MAB"));
    }

    // ---- SydASYMApi, SydNakedSVApi, SydAttachedSVApi, SydDetachedSVApi ----

    /** AlgorithmKey option of 77/78/79/7A: 0 RSA, 1 SM2. */
    private static final int KEY_RSA = 0;
    private static final int KEY_SM2 = 1;
    /** fillKey option 1: PKCS#1 v1.5 padding (RSA only). */
    private static final int PKCS1 = 1;
    /** signatureDataType option of 74/75/7B/7C: 0 a hash, 1 the original data. */
    private static final int ORIGIN_DATA = 1;
    /** The private key tag sent when the request carries the private key itself. */
    private static final String EXT_KEY_TAG = "99";
    /** The device's code for a signature that does not verify. */
    private static final int VERIFY_FAILED = 2;
    /** The SM2 user ID the signing commands hash into Z when the caller gives none. */
    private static final byte[] SM2_USER_ID = "1234567812345678".getBytes();

    /** An empty array stands for no value, so the field is left out. */
    private static byte[] nonEmpty(byte[] b) {
        return b == null || b.length == 0 ? null : b;
    }

    /** The SM2 user id, SM2_USER_ID when none is given. */
    private static byte[] sm2UserId(byte[] userId) {
        return userId == null || userId.length == 0 ? SM2_USER_ID : userId;
    }

    /** Maps keyType 1 (RSA) / 2 (SM2) to the AlgorithmKey option. */
    private static int keyAlg(int keyType) {
        return keyType == 2 ? KEY_SM2 : KEY_RSA;
    }

    /** Runs a check: true when it passes, false when the device answers failCode; other errors throw. */
    private static boolean passes(Runnable check, int failCode) {
        try {
            check.run();
            return true;
        } catch (SydApiException e) {
            if (e.getRetCode() == failCode) return false;
            throw e;
        }
    }

    /** Sends a verify command: true when it succeeds, false when the device says the signature fails. */
    private boolean verified(ProtoOpt proto, Map<String, Object> data, String replyCommand) {
        return passes(() -> exec(proto, data, replyCommand), VERIFY_FAILED);
    }

    /** 77 (or 7A): public key encryption. */
    private byte[] pkEncrypt(ProtoOpt proto, String replyCommand, int alg, byte[] publicKey, byte[] data) {
        Map<String, Object> reply = exec(proto, data("AlgorithmKey$option", alg,
                "fillKey$option", alg == KEY_RSA ? PKCS1 : null,
                "publicKey", publicKey, "infoData", data), replyCommand);
        return field(reply, "cipherData");
    }

    /** 78: private key decryption, by key index or with the private key itself. */
    private byte[] skDecrypt(int alg, String keyIndex, byte[] privateKey, byte[] data) {
        Map<String, Object> reply = exec(new Proto78(), data("AlgorithmKey$option", alg,
                "fillKey$option", alg == KEY_RSA ? PKCS1 : null,
                "privateKeyTag", privateKey == null ? keyIndex : EXT_KEY_TAG,
                "privateKey", privateKey, "infoData", data), "3739");
        return field(reply, "data");
    }

    /** 79: private key operation of the decryption device, by key index or with the key itself. */
    private byte[] skDecryptC(int alg, String keyIndex, byte[] privateKey, byte[] data) {
        Map<String, Object> reply = exec(new Proto79(), data("AlgorithmKey$option", alg,
                "fillKey$option", alg == KEY_RSA ? PKCS1 : null,
                "privateKeyTag", privateKey == null ? keyIndex : EXT_KEY_TAG,
                "privateKey", privateKey, "infoData", data), "3741");
        return field(reply, "cipherData");
    }

    /** QQ: the public key (X.509) of the signing key pair at this index. */
    private byte[] signingPublicKey(String keyIndex) {
        return Util.hexString2Bytes(publicKeyHex(keyIndex, FOR_SIGN));
    }

    /** 76: SM3 of data in one block, with the SM2 user id and the public key (x||y) of the key at keyIndex when given. */
    private byte[] sm3ByIndex(byte[] data, byte[] userId, String keyIndex) {
        return sm3(keyIndex == null ? null : sm2PointXY(signingPublicKey(keyIndex)), nonEmpty(userId), data);
    }

    /** The SM2 point x||y of a public key in X.509 form. */
    private static byte[] sm2PointXY(byte[] x509) {
        return Arrays.copyOfRange(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
                .getInstance(x509).getPublicKeyData().getBytes(), 1, 65);
    }

    /** 74: SM2 signature by key index, of a hash (dataType 0) or of the data with the user id (1). */
    private byte[] sm2SignByIndex(int dataType, String keyIndex, byte[] data, byte[] userId) {
        Map<String, Object> reply = exec(new Proto74(), data("signatureDataType$option", dataType,
                "hashData", dataType == ORIGIN_DATA ? null : data,
                "userId", dataType == ORIGIN_DATA ? sm2UserId(userId) : null,
                "publicKey", dataType == ORIGIN_DATA ? signingPublicKey(keyIndex) : null,
                "infoData", dataType == ORIGIN_DATA ? data : null,
                "privateKeyTag", keyIndex), "3735");
        return field(reply, "signature");
    }

    /** 75: SM2 verification of the original data with the public key of the key at this index. */
    private boolean sm2VerifyByIndex(String keyIndex, byte[] signature, byte[] data, byte[] userId) {
        return verified(new Proto75(), data("signature", signature,
                "signatureDataType$option", ORIGIN_DATA, "userId", sm2UserId(userId), "infoData", data,
                "publicKey", signingPublicKey(keyIndex)), "3736");
    }

    /** 8024: detached signature by key index (a 4-digit key tag), of a hash when given, else of the data. */
    private byte[] signDetached(String keyTag, byte[] data, byte[] hash) {
        Map<String, Object> reply = exec(new Proto8024(), data("keyTag", String.format("%4s", keyTag).replace(' ', '0'),
                "hashFlag", hash == null ? 0 : 1, "hash", hash,
                "infoData", hash == null ? data : null), "8025");
        return field(reply, "signature");
    }

    /** 8025: verifies a detached signature of a hash when given, else of the data; flag 1 asks for the signer's certificate. */
    private Map<String, Object> verifyDetached(byte[] data, byte[] hash, byte[] signature, int flag) {
        return exec(new Proto8025(), data("hashFlag", hash == null ? 0 : 1, "hash", hash,
                "originData", hash == null ? data : null, "signData", signature,
                "flag$option", flag), "8026");
    }

    /** 8025 as a yes/no answer. */
    private boolean detachedVerified(byte[] data, byte[] hash, byte[] signature) {
        return passes(() -> verifyDetached(data, hash, signature, 0), VERIFY_FAILED);
    }

    /** 8019: verifies an attached signature; flag 1 also returns the signer's certificate as info. */
    private Map<String, Object> verifyAttached(String signature, int flag) {
        return exec(new Proto8019(), data("signData", Util.decodeBase64(signature),
                "flag$option", flag), "8020");
    }

    // ---- SydASYMApi ----

    /** SM2 public key encryption; the cipher Base64-encoded. */
    @Override
    public String SM2Encrypt(byte[] publicKey, byte[] data) {
        return Util.encodeBase64(SYD_SM2_Encrypt(publicKey, data));
    }

    @Override
    public byte[] SYD_SM2_Encrypt(byte[] publicKey, byte[] data) {
        return pkEncrypt(new Proto77(), "3738", KEY_SM2, publicKey, data);
    }

    /** SM2 public key encryption by 7A; the cipher Base64-encoded. */
    @Override
    public String SM2EncryptOrder(byte[] publicKey, byte[] data) {
        return Util.encodeBase64(pkEncrypt(new Proto7A(), "3742", KEY_SM2, publicKey, data));
    }

    /** SM2 decryption with the Base64 private key of Base64 cipher data, on the decryption device (79). */
    @Override
    public byte[] SM2DecryptC(String privateKey, String data) {
        return skDecryptC(KEY_SM2, null, Util.decodeBase64(privateKey), Util.decodeBase64(data));
    }

    @Override
    public byte[] SM2Decrypt(byte[] data, String keyIndex) {
        return skDecrypt(KEY_SM2, keyIndex, null, data);
    }

    @Override
    public byte[] SYD_SM2_Decrypt(byte[] data, byte[] privateKey) {
        return skDecrypt(KEY_SM2, null, privateKey, data);
    }

    /** Decryption of Base64 cipher data by key index on the decryption device (79); keyType 1 RSA, 2 SM2. */
    @Override
    public byte[] SM2DecryptOrder(String data, String keyIndex, int keyType) {
        return skDecryptC(keyAlg(keyType), keyIndex, null, Util.decodeBase64(data));
    }

    /** RSA (PKCS#1 v1.5) encryption with the Base64 public key; the cipher Base64-encoded. */
    @Override
    public String RSAEncrypt(String publicKey, byte[] data) {
        return Util.encodeBase64(encryptByPk(1, publicKey, data));
    }

    /** RSA decryption of Base64 cipher data by key index on the decryption device (79). */
    @Override
    public byte[] RSADecryptC(String keyIndex, String data) throws Exception {
        return decryptBySkC(1, keyIndex, Util.decodeBase64(data));
    }

    /** RSA decryption of Base64 cipher data by key index (78). */
    @Override
    public byte[] RSADecrypt(String keyIndex, String data) throws Exception {
        return decryptBySk(1, keyIndex, Util.decodeBase64(data));
    }

    @Override
    public byte[] encryptByPk(int keyType, String pkB64, byte[] data) {
        return pkEncrypt(new Proto77(), "3738", keyAlg(keyType), Util.decodeBase64(pkB64), data);
    }

    @Override
    public byte[] decryptBySk(int keyType, String lmkIndex, byte[] data) {
        return skDecrypt(keyAlg(keyType), lmkIndex, null, data);
    }

    @Override
    public byte[] decryptBySkC(int keyType, String lmkIndex, byte[] data) {
        return skDecryptC(keyAlg(keyType), lmkIndex, null, data);
    }

    // ---- SydNakedSVApi ----

    /** Naked signature of data by key index (8003, index way). */
    @Override
    public byte[] SYD_NakedSign(byte[] data, String keyIndex) {
        Map<String, Object> reply = exec(new Proto8003(), data("signatureDataType$option", 0,
                "DN", gbkField(keyIndex, 256), "signData", data), "8004");
        return field(reply, "signature");
    }

    /** Verifies a naked signature by key index (8004, index way). */
    @Override
    public boolean SYD_NakedVerify(byte[] data, byte[] signature, String keyIndex) {
        return verified(new Proto8004(), data("signatureDataType$option", 0, "DN", gbkField(keyIndex, 256),
                "odata", data, "signature", signature, "returnSign$option", 0), "8005");
    }

    // ---- SydAttachedSVApi ----

    /** SM2 signature by key index; keyType 0 signs data as a hash, 1 the original data with userID. Base64. */
    @Override
    public String SM2SignC(int keyType, String keyIndex, byte[] data, byte[] userID) {
        return Util.encodeBase64(sm2SignByIndex(keyType, keyIndex, data, userID));
    }

    /** keyUUID has no field in the command; the key is found by keyIndex. */
    @Override
    public String SM2SignC(int keyType, String keyIndex, String keyUUID, byte[] data, byte[] userID) {
        return SM2SignC(keyType, keyIndex, data, userID);
    }

    @Override
    public String SM2SignC(String keyIndex, String keyUUID, int keyType, byte[] data, byte[] userID) {
        return SM2SignC(keyType, keyIndex, keyUUID, data, userID);
    }

    /** RSA signature of message by key index; alg is the hash: 0 SHA1, 1 SHA256, 2 MD5. */
    @Override
    public byte[] RSASignC(String keyIndex, int unused, int alg, byte[] message) {
        Map<String, Object> reply = exec(new Proto7B(), data("signatureDataType$option", ORIGIN_DATA,
                "hashMark$option", alg, "infoData", message, "privateKeyTag", keyIndex), "3743");
        return field(reply, "signature");
    }

    @Override
    public byte[] RSASign(String keyIndex, int unused, int alg, byte[] message) {
        return RSASignC(keyIndex, unused, alg, message);
    }

    /** RSA verification with the public key; hashType 0 SHA1, 1 SHA256, 2 MD5; keyType 0 srcData is a hash, 1 the data. */
    @Override
    public boolean RSAVerify(int hashType, int keyType, byte[] signData, byte[] srcData, byte[] publicKey) {
        return verified(new Proto7C(), data("signature", signData, "signatureDataType$option", keyType,
                "hashMark$option", hashType, "hashData", keyType == ORIGIN_DATA ? null : srcData,
                "infoData", keyType == ORIGIN_DATA ? srcData : null, "publicKey", publicKey), "3744");
    }

    /** SM2 verification of srcData with the public key of the key at keyIndex. */
    @Override
    public boolean SM2Verify(byte[] signData, byte[] srcData, String keyIndex) {
        return sm2VerifyByIndex(keyIndex, signData, srcData, null);
    }

    @Override
    public boolean SM2Verify(String keyIndex, int unused, byte[] signData, byte[] srcData, String keyUUID) {
        return SM2Verify(signData, srcData, keyIndex);
    }

    /** Signature by the certificate number keyIndex (80); Base64. */
    @Override
    public String SM2SignCustomized(String keyIndex, byte[] data) {
        Map<String, Object> reply = exec(new Proto80(), data("certificateNo", keyIndex, "infoData", data), "3831");
        return Util.encodeBase64(field(reply, "signature"));
    }

    /** Verifies a Base64 signature by the certificate number keyIndex (81). */
    @Override
    public boolean SM2VerifyCustomized(String keyIndex, byte[] data, String signature) {
        return verified(new Proto81(), data("certificateNo", keyIndex, "infoData", data,
                "signature", Util.decodeBase64(signature)), "3832");
    }

    /** Attached signature (8018) with the key named index; Base64. */
    @Override
    public String attachedSign(byte[] data, String index) {
        Map<String, Object> reply = exec(new Proto8018(), data("DN", gbkField(index, 256), "infoData", data), "8019");
        return Util.encodeBase64(field(reply, "signature"));
    }

    /** Verifies a Base64 attached signature (8019). */
    @Override
    public boolean attachedVerify(String signature) {
        return passes(() -> verifyAttached(signature, 0), VERIFY_FAILED);
    }

    /** Verifies a Base64 attached signature and returns the signed data, Base64-encoded. */
    @Override
    public String attachedVerifyRD(String signData) {
        return Util.encodeBase64(field(verifyAttached(signData, 0), "oData"));
    }

    @Override
    public X509 attachedVerifyAndGetX509(String signature) {
        return GetX509CertInfo(new String(field(verifyAttached(signature, 1), "info")));
    }

    /** Verifies a Base64 attached signature; "X509" the signer's certificate info, "Cert" its bytes, "Data" the signed data. */
    @Override
    public RetWrap attachedVerifyAndGetAll(String signature) {
        Map<String, Object> reply = verifyAttached(signature, 1);
        byte[] cert = field(reply, "info");
        RetWrap ret = new RetWrap();
        ret.put("X509", GetX509CertInfo(new String(cert)));
        ret.put("Cert", cert);
        ret.put("Data", field(reply, "oData"));
        return ret;
    }

    // ---- SydDetachedSVApi ----

    /** Verifies the Base64 detached signature given in the second argument. */
    @Override
    public boolean SYD_DetachedVerify(byte[] data, String keyIndex) {
        return detachedVerified(data, null, Util.decodeBase64(keyIndex));
    }

    @Override
    public String SYD_DetachedSign(byte[] data, String keyIndex) {
        return Util.encodeBase64(signDetached(keyIndex, data, null));
    }

    /** Detached signature of the SM3 hash with userId and the key's public key; Base64. */
    @Override
    public String sm3AndDetachedSign(byte[] data, String keyIndex, String userId) {
        byte[] hash = sm3ByIndex(data, userId == null ? null : userId.getBytes(), keyIndex);
        return Util.encodeBase64(signDetached(keyIndex, data, hash));
    }

    @Override
    public boolean sm3AndDetachedVerify(byte[] data, String keyIndex, String signData) {
        byte[] hash = sm3ByIndex(data, null, keyIndex);
        return detachedVerified(data, hash, Util.decodeBase64(signData));
    }

    /** Detached signature of the plain SM3 hash (no user id, no public key); Base64. */
    @Override
    public String sm3WithoutPKDetachedSign(byte[] data, String keyIndex) {
        return Util.encodeBase64(signDetached(keyIndex, data, sm3ByIndex(data, null, null)));
    }

    @Override
    public boolean sm3WithoutPKDetachedVerify(byte[] data, String signData) {
        return detachedVerified(data, sm3ByIndex(data, null, null), Util.decodeBase64(signData));
    }

    /** Detached signature by key index; Base64. keyType has no field in the command. */
    @Override
    public String detachedSign(int keyType, byte[] data, String keyIndex) {
        return Util.encodeBase64(signDetached(keyIndex, data, null));
    }

    /** Detached signature with the key of this number (8024 pads it to four digits); raw bytes. */
    @Override
    public byte[] detachedSign(int keyType, byte[] data, int hashType) {
        return Util.decodeBase64(detachedSign(keyType, data, String.format("%04d", hashType)));
    }

    /** Detached signature with the certificate of this serial number (8026); Base64. */
    @Override
    public String detachedSignbysn(int keyType, byte[] data, String serialnumber) {
        Map<String, Object> reply = exec(new Proto8026(), data("certificateNo", serialnumber,
                "dataSign", keyType, "infoData", data), "8027");
        return Util.encodeBase64(field(reply, "signature"));
    }

    /** Verifies a Base64 detached signature. */
    @Override
    public boolean detachedVerify(int keyType, byte[] data, String signature) {
        return detachedVerify(keyType, data, Util.decodeBase64(signature));
    }

    @Override
    public boolean detachedVerify(int keyType, byte[] data, byte[] signature) {
        return detachedVerified(data, null, signature);
    }

    @Override
    public X509 detachedVerifyAndGetX509(int keyType, byte[] data, String signature) {
        Map<String, Object> reply = verifyDetached(data, null, Util.decodeBase64(signature), 1);
        return GetX509CertInfo(new String(field(reply, "info")));
    }

    /**
     * One SM3 step (76): keyType the block (0 only, 1 first, 2 middle, 3 last), keyIndex the user
     * id and data the public key (first block; x||y, 04||x||y or X.509), userID the message, key
     * the data left from the step before. "hash" the hash, "filterData" the data to hand to the next step.
     */
    @Override
    public RetWrap SM3Hash(int keyType, String keyIndex, byte[] data, byte[] userID, byte[] key) {
        Map<String, Object> reply = exec(new Proto76(), data("packSn$option", keyType, "msg", userID,
                "userId", blank(keyIndex) ? null : keyIndex.getBytes(),
                "publicKey", data != null && data.length > 65 ? sm2PointXY(data) : nonEmpty(data), "filterData", key), "3737");
        RetWrap ret = new RetWrap();
        ret.put("hash", field(reply, "hash"));
        ret.put("filterData", field(reply, "filterData"));
        return ret;
    }

    // ---- SydGenApi ----

    /** Generates an SM2 key pair (256 bits, not stored) with E2. */
    @Override
    public RetWrap SM2GenKeyPair() {
        return SM2OrRSAGenKeyPair(1, null, 256);
    }

    /** E2: keyType 0 is RSA, 1 is SM2; groupIndex, when given, stores the pair on the device. */
    @Override
    public RetWrap SM2OrRSAGenKeyPair(int keyType, String groupIndex, int keyLen) {
        Map<String, Object> reply = exec(new ProtoE2(), data("algorithmId$option", keyType, "keyLength", keyLen,
                "index", blank(groupIndex) ? null : groupIndex), "4533");
        RetWrap ret = new RetWrap();
        ret.put(RET_PUBLIC_KEY, field(reply, "publicKey"));
        ret.put(RET_PRIVATE_KEY, field(reply, "privateKey"));
        return ret;
    }

    /** A0 mode 0: a key of type groupIndex in scheme algoId, returned under the LMK with its check value. */
    @Override
    public RetWrap genSymmetricKey(String groupIndex, char algoId) {
        Map<String, Object> reply = exec(new ProtoA0(), data("mode$option", 0, "keyType", groupIndex,
                "solution", algoId), "4131");
        RetWrap ret = new RetWrap();
        ret.put(RET_CIPHER_KEY, text(field(reply, "lmkHead")) + text(field(reply, "lmk")));
        ret.put(RET_KCV, text(field(reply, "keyCheck")));
        return ret;
    }

    /** NE: generates the key (LMKType key type, algoId scheme, alogrithmType flag), printing groupIndex. */
    @Override
    public RetWrap genSymKey(int algoId, String groupIndex, char alogrithmType, String LMKType) {
        try {
            exec(new ProtoNE(), data("keyType", LMKType, "solution", algoId, "flag", alogrithmType,
                    "print", groupIndex), "4E46");
            return result(true);
        } catch (SydApiException e) {
            return result(false);
        }
    }

    /** A2: generates and prints a component of key type groupIndex in scheme index. */
    @Override
    public RetWrap genAndPrintSplit(String groupIndex, char index) {
        try {
            exec(new ProtoA2(), data("keyType", groupIndex, "solution", index, "flag", 0, "print", ""), "4133");
            return result(true);
        } catch (SydApiException e) {
            return result(false);
        }
    }

    /** LF: reads the key stored at groupIndex (data is the index flag) out under the LMK. */
    @Override
    public RetWrap outputKey(String algoId, char data, String groupIndex, String method) {
        Map<String, Object> reply = exec(new ProtoLF(), data("indexFlag", data, "index", groupIndex), "4C47");
        RetWrap ret = new RetWrap();
        ret.put(RET_CIPHER_KEY, text(field(reply, "keyHead")) + text(field(reply, "key")));
        ret.put(RET_KCV, text(field(reply, "keyCheck")));
        return ret;
    }

    /** LB: stores the key nKeyIndex (under the LMK) at groupIndex, valid from today on. */
    @Override
    public RetWrap inputKey(String algoName, char algoId, String groupIndex, String nKeyIndex) {
        try {
            exec(new ProtoLB(), data("indexFlag", algoId, "index", groupIndex, "key", nKeyIndex,
                    "startTime", new SimpleDateFormat("yyyyMMdd").format(new Date()), "endTime", "99991231"),
                    "4C43");
            return result(true);
        } catch (SydApiException e) {
            return result(false);
        }
    }

    /**
     * A4: forms a key from the components in GMDES (comma separated) in scheme keyName; groupIndex
     * is the key type ("000" when empty).
     */
    @Override
    public RetWrap genComposeKey(String GMDES, char keyName, String groupIndex) {
        String[] parts = GMDES.split(",");
        StringBuilder keys = new StringBuilder();
        for (String p : parts) keys.append(p.trim());
        Map<String, Object> reply = exec(new ProtoA4(), data("num", parts.length,
                "keyType", blank(groupIndex) ? "000" : groupIndex, "lmkSolution", keyName,
                "keys", keys.toString()), "4135");
        RetWrap ret = new RetWrap();
        ret.put(RET_CIPHER_KEY, text(field(reply, "keyHead")) + text(field(reply, "key")));
        ret.put(RET_KCV, text(field(reply, "kcv")));
        return ret;
    }

    /** param: GMDES, keyName, groupIndex (optional). */
    @Override
    public RetWrap genComposeKey(String[] param) {
        return genComposeKey(param[0], param[1].charAt(0), param.length > 2 ? param[2] : "");
    }

    @Override
    public RetWrap SYD_SM2GenKeyPair() {
        return SM2GenKeyPair();
    }

    /**
     * 72: a session key for the public key held in the file: SessionKey under the LMK, CipherKey
     * (Base64) under the public key, KCV.
     */
    @Override
    public RetWrap SM2GenSessionKey(String filename) {
        Map<String, Object> reply = exec(new Proto72(), data("publicKey", readFile(new File(filename)), "lmk", 1),
                "3733");
        RetWrap ret = new RetWrap();
        ret.put(RET_SESSION_KEY, text(field(reply, "lmkHead")) + text(field(reply, "lmk")));
        ret.put(RET_CIPHER_KEY, Util.encodeBase64(field(reply, "key")));
        ret.put(RET_KCV, text(field(reply, "keyCheck")));
        return ret;
    }

    /** The envelope of a fresh session key for the public key in the file (see SM2GenSessionKey). */
    @Override
    public RetWrap genDigitalEnvelope(String encFilefileName) {
        return SM2GenSessionKey(encFilefileName);
    }

    /** Opens the envelope held in the file with the certificate filekeyName (serial number). */
    @Override
    public String deDigitalEnvelope(String encFilefileName, String filekeyName) {
        byte[] env = Util.decodeBase64(new String(readFile(new File(encFilefileName))).trim());
        return new String(envelopeData(env, 1, null, 0, filekeyName), StandardCharsets.UTF_8);
    }

    @Override
    public String genDigitalEnvelopeWithDM(String filekeyName, String filePath, String fileName)
            throws UnsupportedEncodingException {
        return Util.encodeBase64((byte[]) sealEnvelope(readFile(new File(filePath, fileName)), 1, 0, filekeyName)
                .get("msg_all_bin"));
    }

    @Override
    public String genDigitalEnvelopeWithData(String filekeyName, String fileData) throws UnsupportedEncodingException {
        return Util.encodeBase64((byte[]) sealEnvelope(utf8(fileData), 1, 0, filekeyName)
                .get("msg_all_bin"));
    }

    @Override
    public String deDigitalEnvelopeWithData(String encFileData, String filekeyName) throws UnsupportedEncodingException {
        return new String(envelopeData(Util.decodeBase64(encFileData), 1, null, 0, filekeyName), "UTF-8");
    }

    /** 73: the key GMDESKEY (Base64, under the public key) under the LMK, opened with filekeyName. */
    @Override
    public String transKeyFromPkToLmk(String GMDESKEY, String filekeyName) {
        return (String) SM2ConfirmSessionKey(filekeyName, GMDESKEY).get(RET_SESSION_KEY);
    }

    @Override
    public RetWrap SM2ConfirmSessionKeyC(String sessionKey, String index) {
        return SM2ConfirmSessionKey(index, sessionKey);
    }

    /**
     * 73: opens the session key data (Base64, under the public key) with the private key keyIndex
     * and returns it under the LMK (SessionKey) with its KCV.
     */
    @Override
    public RetWrap SM2ConfirmSessionKey(String keyIndex, String data) {
        Map<String, Object> reply = exec(new Proto73(), data("privateKeyTag", keyIndex, "privateKey", new byte[0],
                "cipherKey", Util.decodeBase64(data), "lmk", 1), "3734");
        RetWrap ret = new RetWrap();
        ret.put(RET_SESSION_KEY, text(field(reply, "lmkHead")) + text(field(reply, "lmk")));
        ret.put(RET_KCV, text(field(reply, "keyCheck")));
        return ret;
    }

    /** i is the certificate serial number of the recipient. */
    @Override
    public RetWrap generateDEByDn(byte[] filedata, int alg, int i) throws Exception {
        return sealEnvelope(filedata, alg, 0, String.valueOf(i));
    }

    @Override
    public RetWrap generateDEByDn(String filedata, String dn) {
        return generateDE(utf8(filedata), 1, 1, dn);
    }

    /** 6A: envelopes filedata (alg 0..3) for the certificate dn, i its model (0 serial, 1 DN). */
    @Override
    public RetWrap generateDE(byte[] filedata, int alg, int i, String dn) {
        return sealEnvelope(filedata, alg, i, dn);
    }

    /** index is the certificate serial number; SM2/SM4. */
    @Override
    public RetWrap generateDEbyGS(String filedata, String index) {
        return generateDE(utf8(filedata), 1, 0, index);
    }

    @Override
    public RetWrap generateDEbyGS(String filedata, byte abyte0) {
        return generateDEbyGS(filedata, String.valueOf(abyte0));
    }

    @Override
    public RetWrap generateDE(String filedata, byte abyte0) {
        return generateDEbyGS(filedata, abyte0);
    }

    /** filedata: the Base64 envelope; index: the certificate serial number. */
    @Override
    public RetWrap decryptDE(String filedata, String index) {
        return openEnvelope(Util.decodeBase64(filedata), 1, null, 0, index);
    }

    @Override
    public RetWrap decryptDEByDN(String filedata, String dn) {
        return decryptDE(false, 1, Util.decodeBase64(filedata), dn);
    }

    /** 6B: opens the envelope index with the certificate dn; aFlag sets the p flag, alg the key type. */
    @Override
    public RetWrap decryptDE(boolean aFlag, int alg, byte[] index, String dn) {
        return openEnvelope(index, alg, aFlag ? 1 : 0, 1, dn);
    }

    /** Y8: i random bytes from the device, as hex. */
    @Override
    public String GenerateRandom(int i) {
        return Util.bytes2HexString(field(exec(new ProtoY8(), data("nRandomSize", i), "5939"), "random"));
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static RetWrap result(boolean ok) {
        RetWrap ret = new RetWrap();
        ret.put("result", ok ? "SUCCESS" : "ERROR");
        return ret;
    }

    /** 6A; model 0 sends cert as the serial number, 1 as the DN. msg_all: envelope (Base64). */
    private RetWrap sealEnvelope(byte[] plain, int alg, int model, String cert) {
        Map<String, Object> reply = exec(new Proto6A(), data("alg$option", alg, "certificateModel$option", model,
                model == 0 ? "certificateSn" : "certificateDn", cert, "orgData", plain, "keyType", 1), "3642");
        RetWrap ret = new RetWrap();
        ret.put("msg_all_bin", field(reply, "key"));
        ret.put("msg_all", Util.encodeBase64(field(reply, "key")));
        ret.put(RET_SESSION_KEY, text(field(reply, "lmkHead")) + text(field(reply, "lmk")));
        ret.put(RET_KCV, text(field(reply, "keyCheck")));
        return ret;
    }

    /** 6B: the data inside the envelope env. */
    private byte[] envelopeData(byte[] env, int keyType, Integer pFlag, int model, String cert) {
        return (byte[]) openEnvelope(env, keyType, pFlag, model, cert).get("msg_all_bin");
    }

    private RetWrap openEnvelope(byte[] env, int keyType, Integer pFlag, int model, String cert) {
        Map<String, Object> reply = exec(new Proto6BXF(), data("pFlag", pFlag, "certificateModel$option", model,
                model == 0 ? "certificateSn" : "certificateDn", cert, "key", env, "keyType", keyType), "3643");
        RetWrap ret = new RetWrap();
        ret.put("msg_all_bin", field(reply, "oData"));
        ret.put("msg_all", Util.encodeBase64(field(reply, "oData")));
        ret.put(RET_SESSION_KEY, text(field(reply, "lmkHead")) + text(field(reply, "lmk")));
        ret.put(RET_KCV, text(field(reply, "keyCheck")));
        return ret;
    }

    // ---- SydHAApi ----

    /** Reads the certificate of this ID (8017) and returns its public key, Base64-encoded. */
    @Override
    public String SYD_SM2_Get_Id_PublicKey_HA(String id, int keyid) {
        Map<String, Object> reply = exec(new Proto8017(), data("userId", id, "type", keyid), "8018");
        return Util.encodeBase64(certPublicKey(field(reply, "cert")));
    }

    /** Asks the public key of the certificate with this DN (7E); keyid chooses sign (0) or encrypt (1). */
    @Override
    public String SYD_SM2_Get_Dn_PublicKey_HA(byte[] dn, int keyid) {
        Map<String, Object> reply = exec(new Proto7E(), data("userCertificateType$option", keyid, "DN", dn), "3746");
        return Util.encodeBase64(field(reply, "publicKey"));
    }

    /** Takes the certificate's public key by its ID, then signs as the public-key overload does. */
    @Override
    public String SYD_SM2_Sign_HA(String certid, int keyId, byte[] bRand, byte[] bPwd) {
        String publicKey = SYD_SM2_Get_Id_PublicKey_HA(certid, keyId);
        return SYD_SM2_Sign_HA(keyId, bRand, bPwd, Util.decodeBase64(publicKey));
    }

    /**
     * Opens the private key at keyId with its password (0102), signs bRand as original data with
     * that key and bPublicKey (74), and releases the key again (0103). The signature is Base64.
     */
    @Override
    public String SYD_SM2_Sign_HA(int keyId, byte[] bRand, byte[] bodPwd, byte[] bPublicKey) {
        if (bodPwd != null) {
            exec(new Proto0102(), data("priKeyIndex", keyId, "psdLen", bodPwd.length, "psd", bodPwd), "0103");
        }
        try {
            Map<String, Object> reply = exec(new Proto74(), data("signatureDataType$option", ORIGIN_DATA,
                    "userId", SM2_USER_ID, "publicKey", bPublicKey, "infoData", bRand,
                    "privateKeyTag", String.format("%02d", keyId)), "3735");
            return Util.encodeBase64(field(reply, "signature"));
        } finally {
            if (bodPwd != null) {
                exec(new Proto0103(), data("priKeyIndex", keyId), "0104");
            }
        }
    }

    /**
     * Exports the public key at keyId (0200: a 516-byte block of bit length, then X and Y each
     * right-aligned in 64 bytes) and verifies the Base64 signature over bRand with its X||Y (75).
     */
    @Override
    public boolean SYD_SM2_Verify_HA(int keyId, byte[] bRand, byte[] bodPwd, String sSignValue) {
        byte[] block = field(exec(new Proto0200(), data("priKeyIndex", keyId), "0201"), "publicKey");
        byte[] publicKey = Arrays.copyOfRange(block, 36, 100);
        System.arraycopy(block, 100, publicKey, 32, 32);
        return verified(new Proto75(), data("signature", Util.decodeBase64(sSignValue), "signatureDataType$option", ORIGIN_DATA,
                "userId", SM2_USER_ID, "infoData", bRand, "publicKey", publicKey), "3736");
    }

    /** Verifies a Base64 detached signature over the source data (8006); the device finds the key. */
    @Override
    public boolean SYD_SM2_DetachedVerify_HA(byte[] sSourceData, String sSignValue) {
        return verified(new Proto8006(), data("originData", sSourceData, "signData", Util.decodeBase64(sSignValue),
                "flag$option", 0), "8007");
    }

    /** Signs the source data detached with the key of this name (8005, a 256-byte GBK field). */
    @Override
    public String SYD_SM2_DetachedSign_HA(byte[] sSourceData, String sAlgorithm) {
        Map<String, Object> reply = exec(new Proto8005(), data("DN", gbkField(sAlgorithm, 256), "infoData", sSourceData),
                "8006");
        return Util.encodeBase64(field(reply, "signature"));
    }

    /**
     * Signs with SM2 (S5): with a masterKey the key goes in the request (external), otherwise the
     * device's key at keyIndex is used. The signature is Base64.
     */
    @Override
    public String SM2Sign(int keyIndex, byte[] masterKey, byte[] data) {
        boolean external = masterKey != null && masterKey.length > 0;
        Map<String, Object> reply = exec(new ProtoS5(), data("storageType$option", external ? 1 : 0,
                "algorithmKey", 0, "privateKey", external ? masterKey : null, "keyIndex", keyIndex,
                "inputData", data), "5336");
        return Util.encodeBase64(field(reply, "signData"));
    }

    /** Verifies a Base64 SM2 signature (S6) with the key chosen as in {@link #SM2Sign}. */
    @Override
    public boolean SM2Verify(int keyIndex, byte[] masterKey, byte[] data, String sign) {
        boolean external = masterKey != null && masterKey.length > 0;
        return verified(new ProtoS6(), data("storageType$option", external ? 1 : 0, "algorithmKey", 0,
                "publicKey", external ? masterKey : null, "keyIndex", keyIndex, "orgData", data,
                "inputData", Util.decodeBase64(sign)), "5337");
    }

    /** The subject public key bits of a certificate given as DER or as Base64 text. */
    private static byte[] certPublicKey(byte[] cert) {
        org.bouncycastle.asn1.x509.Certificate c;
        try {
            c = org.bouncycastle.asn1.x509.Certificate.getInstance(cert);
        } catch (RuntimeException e) {
            c = org.bouncycastle.asn1.x509.Certificate.getInstance(
                    Util.decodeBase64(new String(cert, Charset.forName("US-ASCII")).trim()));
        }
        return c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
    }

    /** GBK bytes of text in a zero-filled field of this width (longer text is refused). */
    private static byte[] gbkField(String text, int width) {
        byte[] s = text.getBytes(Charset.forName("GBK"));
        if (s.length > width) throw new SydApiException("参数过长: " + text, -1);
        return Arrays.copyOf(s, width);
    }

    // ---- SydQNUCApi ----

    /** certificateModel option of an ID that may be a serial number (0) or a DN (1, holds '='). */
    private static int certModel(String certId) {
        return certId.indexOf('=') >= 0 ? 1 : 0;
    }

    /** Signs data with the certificate's private key, found by serial number or DN (6C). */
    @Override
    public String netSign(String certId, byte[] data) {
        int model = certModel(certId);
        Map<String, Object> reply = exec(new Proto6C(), data("certificateModel$option", model,
                model == 0 ? "certificateSn" : "certificateDn", certId, "inData", data), "3644");
        return Util.encodeBase64(field(reply, "sign"));
    }

    /** Signs data with the static key checked against the certificate number (80). */
    @Override
    public String netGSSign(String certId, byte[] data) {
        return SM2SignCustomized(certId, data);
    }

    /** Verifies a Base64 signature with the certificate found by serial number or DN (6D). */
    @Override
    public boolean netVerify(String certId, byte[] data, String sign) {
        int model = certModel(certId);
        return verified(new Proto6D(), data("certificateModel$option", model,
                model == 0 ? "certificateSn" : "certificateDn", certId, "inData", data,
                "sign", Util.decodeBase64(sign)), "3645");
    }

    /** Verifies a static-key signature by the certificate number (81). */
    @Override
    public boolean netGSVerify(String certId, byte[] data, String sign) {
        return SM2VerifyCustomized(certId, data, sign);
    }

    // ---- SydUnionPayApi ----

    /** Signs bin detached with the key tagged keyId (8024); the signature is Base64. */
    @Override
    public String unPSign(String merchantId, String keyId, byte[] bin) {
        return Util.encodeBase64(signDetached(keyId, bin, null));
    }

    /** Verifies a Base64 detached signature over bin (8025). */
    @Override
    public boolean unPVerify(String merchantId, String keyId, byte[] bin, String sign) {
        return detachedVerified(bin, null, Util.decodeBase64(sign));
    }

    // ---- SydApi ----

    /** Reads the message the device pushes after a failed command and logs it. */
    @Override
    public void error() {
        ByteBuffer bb;
        synchronized (this) {
            if (socket == null) throw new SydApiException("网络错误: 未连接", -1);
            bb = syncRead(ByteBuffer.allocate(2 + 0xFFFF));
        }
        byte[] msg = Arrays.copyOfRange(bb.array(), 2, bb.position());
        LOG.error("device error message: " + new String(msg));
    }

    /**
     * Sends data as one whole message and returns the whole reply, its 2-byte length included.
     * data that does not already start with its own 2-byte length gets one put in front.
     */
    @Override
    public byte[] directBytes(byte[] data) {
        int len = data.length;
        boolean framed = len >= 2 && ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) == len - 2;
        ByteBuffer bb = ByteBuffer.allocate(framed ? len : len + 2);
        if (!framed) bb.putShort((short) len);
        bb.put(data);
        if (LOG.isDebugEnabled()) LOG.debug("request " + Util.bytes2HexString(Arrays.copyOf(bb.array(), bb.position())));
        synchronized (this) {
            bb = syncRead(syncSend(bb));
        }
        byte[] reply = Arrays.copyOf(bb.array(), bb.position());
        if (LOG.isDebugEnabled()) LOG.debug("reply " + Util.bytes2HexString(reply));
        return reply;
    }

    // ---- SydRawApi ----

    /** The request is the message as text; the reply comes back as text. */
    @Override
    public String send(String request) {
        return new String(directBytes(request.getBytes()));
    }

    /** The request is the Base64 text of the message; the reply comes back as Base64 text. */
    @Override
    public byte[] send(byte[] request) {
        return Util.encodeBase64(directBytes(Util.decodeBase64(new String(request)))).getBytes();
    }

    // ---- SydPledge ----

    /** The error code the device answers a MAC that does not verify with ("01"). */
    private static final int MAC_MISMATCH = 1;

    @Override
    public String GenerateMIYA(String keyIndex, int keyType, int keyId, byte[] ifAll) {
        return GenerateMIYA(keyIndex, keyType, keyId, ifAll, MIYA_FULL_FORCE, MIYA_MAC_LEN_8);
    }

    /**
     * keyType picks the algorithm (0 3DES, 1 SM4), keyId the key type (0 ZAK1, 1 ZAK2), func the
     * padding (MIYA_FULL_*) and coso the MAC length (MIYA_MAC_LEN_*).
     */
    @Override
    public String GenerateMIYA(String keyIndex, int keyType, int keyId, byte[] ifAll, byte func, byte coso) {
        Map<String, Object> reply = exec(new Proto4D41(), data("alg$option", keyType, "type$option", keyId,
                "full", func, "macLen", coso, "key", keyIndex, "MACData", ifAll), "4D42");
        return new String(field(reply, "MAC"));
    }

    @Override
    public boolean VerifyMIYA(String keyIndex, int keyType, int keyId, String mimiUUID, byte[] ifAll) {
        return VerifyMIYA(keyIndex, keyType, keyId, mimiUUID, ifAll, MIYA_FULL_FORCE, MIYA_MAC_LEN_8);
    }

    /** false when the device answers that the MAC does not verify; other errors throw. */
    @Override
    public boolean VerifyMIYA(String keyIndex, int keyType, int keyId, String mimiUUID, byte[] ifAll, byte func, byte coso) {
        return passes(() -> exec(new Proto4D43(), data("alg$option", keyType, "type$option", keyId, "full", func,
                "macLen", coso, "key", keyIndex, "MAC", mimiUUID, "MACData", ifAll), "4D44"), MAC_MISMATCH);
    }

    // ---- SydPINOpt ----

    @Override
    public String transPINFromZPKToZPK(String inputPIN, String oldkeyIndex, int oldkeyType, int pinLen, int newkeyType, int algId, String cardTrack, String newkeyIndex) {
        return transPIN(new ProtoCC(), "4344", inputPIN, oldkeyIndex, oldkeyType, newkeyType, algId, cardTrack, newkeyIndex, 'N');
    }

    @Override
    public String transPINFromTPKToZPK(String inputPIN, String oldkeyIndex, int oldkeyType, int pinLen, int newkeyType, int algId, String cardTrack, String newkeyIndex) {
        return transPIN(new ProtoCA(), "4342", inputPIN, oldkeyIndex, oldkeyType, newkeyType, algId, cardTrack, newkeyIndex, null);
    }

    /** Both PIN translations: key types 0 3DES, 1 SM4; both PIN blocks in format "01"; a null businessKey is not sent. */
    private String transPIN(ProtoOpt proto, String replyCommand, String inputPIN, String oldkeyIndex, int oldkeyType,
            int newkeyType, int algId, String cardTrack, String newkeyIndex, Character businessKey) {
        Map<String, Object> reply = exec(proto, data("sourceZpk", oldkeyIndex, "purposeZpk", newkeyIndex,
                "algorithmKey", algId, "sca$option", oldkeyType, "dca$option", newkeyType, "businessKey", businessKey,
                "sourcePinBlock", inputPIN, "sourcePinBlockFormat", 1, "purposePinBlockFormat", 1,
                "account", cardTrack), replyCommand);
        return new String(field(reply, "purposePinBlock"));
    }

    // ---- SydZYOption ----

    /** An internal key (keyIndex) unless an external key is given. */
    @Override
    public byte[] SYMEncryt(int algoId, String keyIndex, int mode, byte[] data, int dataType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key) {
        Map<String, Object> reply = exec(new ProtoS0(), symData(algoId, keyIndex, data, A, B, Aif, key), "5331");
        return field(reply, "info");
    }

    @Override
    public byte[] SYMDecryt(int algoId, String keyIndex, int mode, byte[] data, int dataType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key) {
        Map<String, Object> reply = exec(new ProtoS1(), symData(algoId, keyIndex, data, A, B, Aif, key), "5332");
        return field(reply, "info");
    }

    @Override
    public byte[] genMAC(int type, String keyIndex, int macType, byte[] data, int encAlg, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key, int macLen) {
        Map<String, Object> m = symData(encAlg, keyIndex, data, A, B, Aif, key);
        m.put("macLen", macLen);
        Map<String, Object> reply = exec(new ProtoS2(), m, "5333");
        return field(reply, "mac");
    }

    /** key, when given, is the initial vector of the chain. */
    @Override
    public byte[] genMacAndNextIv(String keyIndex, byte[] data, int macSubType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key) {
        Map<String, Object> m = data("keyIndex", index27(keyIndex), "algorithmKey", macSubType, "iv", key, "inputData", data);
        scatter(m, "", A, B, Aif);
        Map<String, Object> reply = exec(new ProtoS3(), m, "5334");
        return field(reply, "macAndNextIv");
    }

    /** A is the storage type (0 inside, 1 outside), B the key length. */
    @Override
    public RetWrap genSYMkey(int algoId, int A, int B, String keyIndex) {
        Map<String, Object> reply = exec(new ProtoS4(), data("storageType$option", A, "algorithmKey", algoId,
                "keyLen", B, "keyIndex", index27(keyIndex)), "5335");
        RetWrap ret = new RetWrap();
        ret.put(RET_PUBLIC_KEY, field(reply, "publicKey"));
        ret.put(RET_PRIVATE_KEY, field(reply, "privateKey"));
        return ret;
    }

    @Override
    public byte[] signData(int hashId, int sigType, String keyIndex, byte[] srcData) {
        Map<String, Object> reply = exec(new ProtoS5(), data("storageType$option", 0, "algorithmKey", sigType,
                "keyIndex", index27(keyIndex), "inputData", srcData), "5336");
        return field(reply, "signData");
    }

    /** false when the device answers that the signature does not verify; other errors throw. */
    @Override
    public Boolean verifySignData(int hashId, int sigType, String keyIndex, byte[] srcData, byte[] sigData) {
        return verified(new ProtoS6(), data("storageType$option", 0, "algorithmKey", sigType, "keyIndex", index27(keyIndex),
                "orgData", srcData, "inputData", sigData), "5337");
    }

    @Override
    public byte[] ASYMEnData(int hashId, int encType, String keyIndex, byte[] srcData) {
        Map<String, Object> reply = exec(new ProtoS7(), data("storageType$option", 0, "algorithmKey", encType,
                "keyIndex", index27(keyIndex), "inputData", srcData), "5338");
        return field(reply, "cipher");
    }

    @Override
    public byte[] ASYMDeData(int hashId, int encType, String keyIndex, byte[] srcData) {
        Map<String, Object> reply = exec(new ProtoS8(), data("storageType$option", 0, "algorithmKey", encType,
                "keyIndex", index27(keyIndex), "inputData", srcData), "5339");
        return field(reply, "info");
    }

    /**
     * Exports the keys s under the key keyIndex; data, when given, is the iv. The RetWrap holds
     * the exported keys under CipherKey and their check value under KCV.
     */
    @Override
    public RetWrap exportKeyAndCalc(String keyIndex, int algoId, byte[] data, int encAlg, List<byte[]> A, int[] B, List<byte[]> Aif, int macLen, List<? extends Struct> s) {
        ByteArrayOutputStream keys = new ByteArrayOutputStream();
        for (Struct k : s) {
            byte[] b = k.getByte();
            keys.write(b, 0, b.length);
        }
        Map<String, Object> m = data("protectedKeyIndex", index27(keyIndex), "algorithmKey", algoId, "iv", data,
                "exportKeyNum", s.size(), "exportKey", keys.toByteArray());
        scatter(m, "", A, B, Aif);
        Map<String, Object> reply = exec(new ProtoS9(), m, "5341");
        RetWrap ret = new RetWrap();
        ret.put(RET_CIPHER_KEY, field(reply, "linkKeyOut"));
        ret.put(RET_KCV, field(reply, "linkKeyCheckOut"));
        return ret;
    }

    /** key and powerB are the two sides' random values; dataType labels the master key. */
    @Override
    public byte[] consultKey(String keyIndex, int dataType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] key, byte[] powerB) {
        Map<String, Object> m = data("keyIndex", index27(keyIndex), "masterKeyLabel", String.valueOf(dataType),
                "workKeyLabel", new byte[0], "clientRandomNum", key, "serverRandomNum", powerB);
        scatter(m, "", A, B, Aif);
        Map<String, Object> reply = exec(new ProtoSA(), m, "4232");
        return field(reply, "sessionKey");
    }

    /** keyIndex is the secret, data the seed and hashId the output length. */
    @Override
    public byte[] pHash(String keyIndex, String data, int hashId) {
        Map<String, Object> reply = exec(new ProtoSB(), data("key", keyIndex, "seed", data, "outLen", hashId), "5343");
        return field(reply, "pHash");
    }

    @Override
    public byte[] decrytAndEn(String keyIndex, int keyAlog, byte[] key, int type, List<byte[]> keys, int[] reExLen, List<byte[]> reExData, String newKeyIndex, int newType, byte[] newKey, int newAlgType, List<byte[]> newKeys, int[] reRevExLen, List<byte[]> QExData, byte[] DData) {
        Map<String, Object> m = data("deKeyIndex", index27(keyIndex), "algorithmKey", keyAlog, "scatterAlgorithmVector", key,
                "enKeyIndex", index27(newKeyIndex), "encryptAlgFlag", newAlgType, "encryptIv", newKey, "inputData", DData);
        scatter(m, "de", keys, reExLen, reExData);
        scatter(m, "en", newKeys, reRevExLen, QExData);
        Map<String, Object> reply = exec(new ProtoSC(), m, "5344");
        return field(reply, "info");
    }

    /** Decrypts key with the private key keyIndex and encrypts it again. */
    @Override
    public byte[] ASYMDecryptAndEn(int decAlg, String keyIndex, int decType, byte[] key, int symAlg, int encType) {
        Map<String, Object> reply = exec(new ProtoSD(), data("storageType$option", 0, "keyIndex", index27(keyIndex),
                "algorithmKey", decAlg, "inputData", key), "5345");
        return field(reply, "keyCiphertext");
    }

    /** key is the protecting key; without it keyIndex is sent in its place. */
    @Override
    public byte[] SYMDecryptAndEn(String keyIndex, int alg, byte[] key, byte[] data) {
        Object k = key != null ? key : keyIndex;
        Map<String, Object> reply = exec(new ProtoSE(), data("key", k, "algorithmKey", alg, "inputData", data), "5346");
        return field(reply, "keyCiphertext");
    }

    /** key, when given, is the iv; nmEnKey the data. */
    @Override
    public byte[] decryptByMainAndSYMEn(String keyIndex, int keyType, byte[] key, int algType, List<byte[]> A, int[] B, List<byte[]> Aif, byte[] nmEnKey) {
        Map<String, Object> m = data("enKeyIndex", index27(keyIndex), "algorithmKey", algType, "iv", key, "inputData", nmEnKey);
        scatter(m, "en", A, B, Aif);
        Map<String, Object> reply = exec(new ProtoSF(), m, "5348");
        return field(reply, "info");
    }

    /** Length random bytes from the device, as hex text. */
    @Override
    public String GenRandom(int Length) {
        Map<String, Object> reply = exec(new ProtoSK(), data("nRandomSize", Length), "534C");
        return Util.bytes2HexString(field(reply, "random"));
    }

    /** The fields of S0/S1/S2: an external key when key is given, else the internal key keyIndex. */
    private static Map<String, Object> symData(int alg, String keyIndex, byte[] data, List<byte[]> factors, int[] algorithms, List<byte[]> vectors, byte[] key) {
        Map<String, Object> m = data("storageType$option", key != null ? 1 : 0, "key", key,
                "keyIndex", index27(keyIndex), "algorithmKey", alg, "inputData", data);
        scatter(m, "", factors, algorithms, vectors);
        return m;
    }

    /** A key index as the 27 digits the device expects, zeros on the left; null stays null. */
    private static String index27(String keyIndex) {
        if (keyIndex == null || keyIndex.length() >= 27) return keyIndex;
        StringBuilder sb = new StringBuilder(27);
        for (int i = keyIndex.length(); i < 27; i++) sb.append('0');
        return sb.append(keyIndex).toString();
    }

    /**
     * Puts the scatter (key division) fields: level = number of factors A (at most 3), then each
     * factor, its algorithm from B and its vector from Aif. prefix "de"/"en" names the fields
     * deKeyScatterLevel, deScatterFactor1 ...; "" names keyScatterLevel, scatterFactor1 ...
     */
    private static void scatter(Map<String, Object> m, String prefix, List<byte[]> factors, int[] algorithms, List<byte[]> vectors) {
        int level = factors == null ? 0 : Math.min(factors.size(), 3);
        String scatter = prefix.isEmpty() ? "scatter" : prefix + "Scatter";
        m.put(prefix.isEmpty() ? "keyScatterLevel" : prefix + "KeyScatterLevel", level);
        for (int i = 0; i < level; i++) {
            m.put(scatter + "Factor" + (i + 1), factors.get(i));
            m.put(scatter + "AlgorithmKey" + (i + 1), algorithms != null && i < algorithms.length ? algorithms[i] : 0);
            m.put(scatter + "AlgorithmVector" + (i + 1), vectors != null && i < vectors.size() && vectors.get(i) != null ? vectors.get(i) : new byte[0]);
        }
    }
}
