/*
 * Builds self-signed X.509 certificates with Bouncy Castle from freshly generated SM2 and RSA
 * pairs, then checks that the device's certificate calls import, list, return and parse them to
 * the values Bouncy Castle itself reads. The key pairs are made once before the tests. cert
 * assembles the to-be-signed part, signs its DER and wraps both with the algorithm, and serial
 * renders the serial number the way the client returns it. Most tests share the class-wide client,
 * while the listing test starts its own device so earlier imports cannot change its counts.
 */
package gallador.welbera.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbera.RetWrap;
import com.welbera.SydApi;
import com.welbera.cert.X509;
import com.welbera.proto.Util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInDevice;

/** Certificate jobs against the stand-in device, with certificates made and read by Bouncy Castle. */
public class CertJobsTest extends DeviceJobs {
    /**
     * Generated here rather than read from the device, so certificate contents do not depend on
     * device keys.
     */
    static KeyPair sm2;
    static KeyPair rsa;

    @BeforeClass
    public static void certificateKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        // The SM2 curve is requested by its named parameter set through the BC provider.
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        sm2 = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("RSA", "BC");
        g.initialize(2048);
        rsa = g.generateKeyPair();
    }
    /** A self-signed certificate of this key pair, serial and subject. */
    static Certificate cert(KeyPair kp, long serial, String subject) throws Exception {
        // Parses the subject string into an X500Name and delegates to the overload below.
        return cert(kp, serial, new X500Name(subject));
    }

    /**
     * The signature algorithm is chosen from the public key's algorithm name: "RSA" gives SHA-256
     * with RSA and explicit NULL parameters, and any other name gives SM2 with SM3 and no
     * parameters. The same identifier goes into the TBS part and the outer structure, as X.509
     * requires them to match. Issuer and validity are fixed, so only key, serial and subject vary.
     */
    static Certificate cert(KeyPair kp, long serial, X500Name subject) throws Exception {
        boolean isRsa = kp.getPublic().getAlgorithm().equals("RSA");
        AlgorithmIdentifier alg = isRsa
                ? new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE)
                : new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(BigInteger.valueOf(serial)));
        tbs.setSignature(alg);
        tbs.setIssuer(new X500Name("CN=Test CA,O=Welbera"));
        tbs.setSubject(subject);
        // Fixed epoch-millisecond instants keep the validity window identical on every run.
        tbs.setStartDate(new Time(new Date(1700000000000L)));
        tbs.setEndDate(new Time(new Date(1800000000000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        TBSCertificate t = tbs.generateTBSCertificate();
        // The JCA signature name must match the algorithm identifier chosen above, or the
        // signature would not verify.
        Signature s = Signature.getInstance(isRsa ? "SHA256withRSA" : "SM3withSM2", "BC");
        s.initSign(kp.getPrivate());
        // The signature covers exactly the DER encoding of the TBS certificate.
        s.update(t.getEncoded("DER"));
        // A Certificate is the SEQUENCE of TBS part, algorithm and signature bit string, in that
        // order.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(t);
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return Certificate.getInstance(new DERSequence(v));
    }

    static String serial(Certificate c) {
        // toString(16) drops leading zeros and upper-cases the digits, so 0x1A2B3C gives "1A2B3C"
        // and 9 gives "9".
        return c.getSerialNumber().getValue().toString(16).toUpperCase();
    }

    @Test
    public void importedCertsComeBackBySerialNumber() throws Exception {
        Certificate s = cert(sm2, 0x1A2B3C, "CN=SM2 signer,O=Welbera");
        Certificate e = cert(rsa, 0x4D5E, "CN=RSA encrypter,O=Welbera");
        // importCert takes raw DER and importCertAddHT takes Base64. The "1" or "2" given at
        // import is the number later passed to GetX509CertFileBySN.
        api.importCert(s.getEncoded("DER"), "1".getBytes());
        api.importCertAddHT(Util.encodeBase64(e.getEncoded("DER")), "2".getBytes());
        assertEquals(Util.encodeBase64(s.getEncoded("DER")), api.GetX509CertFileBySN(serial(s), 1));
        assertEquals(Util.encodeBase64(e.getEncoded("DER")), api.GetX509CertFileBySN(serial(e), 2));
        // The same serial asked for under 2 gives 0x21, so lookups key on serial and that number
        // together.
        assertEquals(0x21, ClientTest.code(() -> api.GetX509CertFileBySN(serial(s), 2)));
    }

    @Test
    public void getAllCertCountsTheImportedOnes() throws Exception {
        // Port 0 lets the new device pick a free port. It is stopped once getAllCert has answered,
        // before any assertion can fail and skip the stop.
        StandInDevice own = new StandInDevice(0).start();
        SydApi client = new SydApiBuilder().setIp("127.0.0.1").setPort(own.getPort()).build();
        byte[] a = cert(sm2, 71, "CN=Listed one").getEncoded("DER");
        byte[] b = cert(rsa, 72, "CN=Listed two").getEncoded("DER");
        client.importCert(a, "2".getBytes());
        client.importCertAddHT(Util.encodeBase64(b), "2".getBytes());
        RetWrap all = client.getAllCert(2);
        own.stop();
        assertEquals(2, all.get("certAllNum"));
        assertEquals(2, all.get("realCertNum"));
        // certLenMax is the longer of the two DER encodings, which here is the 2048-bit RSA
        // certificate.
        assertEquals(Math.max(a.length, b.length), all.get("certLenMax"));
        assertTrue(((String) all.get("certDN")).contains("CN=Listed one"));
    }

    @Test
    public void certFileCIsTheHexOfTheDer() throws Exception {
        byte[] der = cert(sm2, 9, "CN=Hex").getEncoded("DER");
        // With 9 as second argument the reply is the DER in upper-case hex, and with 1 the client
        // gives code -1.
        assertEquals(Hex.toHexString(der).toUpperCase(), api.GetX509CertFileC(Util.encodeBase64(der), 9));
        assertEquals(-1, ClientTest.code(() -> api.GetX509CertFileC(Util.encodeBase64(der), 1)));
    }

    @Test
    public void certInfoIsWhatBouncyCastleReads() throws Exception {
        // A CN with non-ASCII characters checks that the subject text survives encoding and
        // parsing.
        Certificate c = cert(sm2, 0xBEEF01, "CN=张三,O=Welbera");
        X509 x = api.GetX509CertInfo(Util.encodeBase64(c.getEncoded("DER")));
        // Expected dates are formatted as yyyyMMddHHmmss in UTC, so they do not depend on the
        // host's time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(serial(c), x.getSerialNumber());
        assertEquals(c.getSubject().toString(), x.getSubject());
        assertEquals(c.getIssuer().toString(), x.getIssuer());
        assertEquals(f.format(c.getStartDate().getDate()), x.getNotBefore());
        assertEquals(f.format(c.getEndDate().getDate()), x.getNotAfter());
        // getPubKey returns the whole DER SubjectPublicKeyInfo, not just the key bits.
        assertArrayEquals(sm2.getPublic().getEncoded(), x.getPubKey());
    }

    @Test
    public void serialNumberOfACertificate() throws Exception {
        Certificate c = cert(rsa, 0x7F00AA, "CN=Serial");
        assertEquals(serial(c), api.getX509SN(0, c.getEncoded("DER")));
    }

    @Test
    public void publicKeyHeldInTheDn() throws Exception {
        String pk = Util.encodeBase64(sm2.getPublic().getEncoded());
        // The certificate is signed with RSA while its CN holds a Base64 SM2 key, so the SM2 value
        // can only come from the DN text.
        Certificate c = cert(rsa, 5, new X500NameBuilder().addRDN(BCStyle.CN, pk).build());
        assertEquals(pk, api.GetDNPublicKey(0, c.getEncoded("DER")));
    }

    @Test
    public void bytesThatAreNoCertificateAreRefused() {
        // Readable ASCII that is not DER at all.
        byte[] junk = "no certificate at all".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x15, ClientTest.code(() -> api.importCert(junk, "1".getBytes())));
        // "AAAA" is valid Base64 but decodes to bytes that are no certificate, so the refusal
        // comes from parsing.
        assertEquals(0x15, ClientTest.code(() -> api.GetX509CertInfo("AAAA")));
    }
}
