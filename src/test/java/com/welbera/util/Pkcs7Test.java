/*
 * Builds PKCS#7 and CMS structures in the test and checks how the library reads them. A
 * self-signed RSA certificate is made first and then placed in an attached SignedData, whose
 * origin data ASN1Util takes out and puts back byte for byte, or in an EnvelopedData, whose fields
 * SydCmsUtil.readCmsInfo returns in a map. Signing asks for the BC provider by name, so it must be
 * registered.
 */
package com.welbera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welbera.RetWrap;
import com.welbera.proto.Util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.cms.SydCmsUtil;
import org.junit.Test;

/** PKCS#7 and CMS structures built in the test with org.bouncycastle.asn1.cms, read by the library. */
public class Pkcs7Test {

    /**
     * Each call makes a fresh 1024-bit RSA key pair, and SHA256withRSA matches the
     * sha256WithRSAEncryption identifier, with NULL parameters, that goes into the certificate.
     */
    private static Certificate certificate() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return certificate(g.generateKeyPair(), "SHA256withRSA",
                new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE));
    }

    /** A self-signed certificate for kp, built with bcprov alone (other tests use it too). */
    public static Certificate certificate(KeyPair kp, String sigAlg, AlgorithmIdentifier alg) throws Exception {
        // Issuer and subject are the same name, which makes the certificate self-signed.
        X500Name dn = new X500Name("CN=test,O=welbera,C=CN");
        // built with bcprov alone: bcpkix helpers may load its signed org.bouncycastle.cms classes
        V3TBSCertificateGenerator g3 = new V3TBSCertificateGenerator();
        g3.setSerialNumber(new ASN1Integer(7));
        g3.setIssuer(dn);
        g3.setSubject(dn);
        g3.setStartDate(new Time(new Date()));
        // The certificate is valid from now for one day: 86400000 milliseconds are 24 hours.
        g3.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L)));
        // The same AlgorithmIdentifier fills the TBS signature field and the outer signature
        // algorithm, as X.509 requires them to match.
        g3.setSignature(alg);
        g3.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        TBSCertificate tbs = g3.generateTBSCertificate();
        Signature s = Signature.getInstance(sigAlg, "BC");
        s.initSign(kp.getPrivate());
        // The signature covers only the DER encoding of the TBS part, which is then wrapped with
        // the algorithm and signature bits.
        s.update(tbs.getEncoded("DER"));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return Certificate.getInstance(new DERSequence(v));
    }

    @Test
    public void originDataIsTakenOutAndPutBack() throws Exception {
        // UTF-8 gives multi-byte characters, so the checks compare raw bytes, not text.
        byte[] data = "原文 to sign".getBytes("UTF-8");
        Certificate cert = certificate();
        // This is an attached SignedData with SM3 as its only digest algorithm, the data carried
        // inside, one certificate, no CRLs and an empty signer set.
        SignedData sd = new SignedData(new DERSet(new AlgorithmIdentifier(GMObjectIdentifiers.sm3)),
                new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(data)),
                new DERSet(cert), null, new DERSet());
        byte[] attached = new ContentInfo(CMSObjectIdentifiers.signedData, sd).getEncoded("DER");

        // The library takes Base64 in, and returns cert and sign as Base64 strings and orgData and
        // pk as bytes.
        RetWrap ret = ASN1Util.takeOutOriginDataFromPKCS7Sign(Util.encodeBase64(attached));
        assertArrayEquals(data, (byte[]) ret.get("orgData"));
        assertArrayEquals(cert.getEncoded(), Util.decodeBase64((String) ret.get("cert")));
        // pk is the DER-encoded BIT STRING holding the subject public key, not the whole
        // SubjectPublicKeyInfo.
        assertArrayEquals(cert.getSubjectPublicKeyInfo().getPublicKeyData().getEncoded(), (byte[]) ret.get("pk"));

        String detached = (String) ret.get("sign");
        ContentInfo ci = ContentInfo.getInstance(Util.decodeBase64(detached));
        // The detached form keeps the content type but drops the content.
        assertEquals(null, SignedData.getInstance(ci.getContent()).getEncapContentInfo().getContent());

        // Putting the data back must give the attached encoding byte for byte.
        assertArrayEquals(attached, Util.decodeBase64(ASN1Util.addOriginDataToPKCS7Sign(data, detached)));
    }

    @Test
    public void envelopeFieldsAreRead() throws Exception {
        Certificate cert = certificate();
        // There is one key-transport recipient, named by the certificate's issuer and serial, with
        // a 128-byte encrypted key, the size of a 1024-bit RSA block.
        RecipientInfo ri = new RecipientInfo(new KeyTransRecipientInfo(
                new RecipientIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(new byte[128])));
        byte[] cipher = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // The content is encrypted with SM4-CBC, with a 16-byte IV as the algorithm parameter and
        // 16 bytes of ciphertext.
        EncryptedContentInfo eci = new EncryptedContentInfo(CMSObjectIdentifiers.data,
                new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(new byte[16])),
                new DEROctetString(cipher));
        // The cast picks the constructor that takes an ASN1Set of unprotected attributes, since a
        // bare null would match both overloads. With no originator, no such attributes and an
        // issuer-and-serial recipient, bouncycastle sets version 0.
        EnvelopedData ed = new EnvelopedData(null, new DERSet(ri), eci, (ASN1Set) null);
        byte[] env = new ContentInfo(CMSObjectIdentifiers.envelopedData, ed).getEncoded("DER");

        Map<String, Object> info = SydCmsUtil.readCmsInfo(env);
        assertEquals(CMSObjectIdentifiers.envelopedData, info.get("oid"));
        assertEquals(new ASN1Integer(0), info.get("version"));
        assertEquals(1, ((ASN1Set) info.get("recipientInfos")).size());
        EncryptedContentInfo read = (EncryptedContentInfo) info.get("encryptedContentInfo");
        assertEquals(GMObjectIdentifiers.sms4_cbc, read.getContentEncryptionAlgorithm().getAlgorithm());
        assertArrayEquals(cipher, read.getEncryptedContent().getOctets());
        // An absent originatorInfo reads back as null.
        assertEquals(null, info.get("originatorInfo"));
    }
}
