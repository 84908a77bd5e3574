/*
 * Converts between a Base64 signed message that embeds its signed data and one that does not, by
 * walking the decoded ASN.1 tree at fixed positions. Extraction reads the embedded data, the first
 * certificate and its public key, then drops the data element. Adding wraps new data in an
 * explicit tag 0 and appends it at the same spot. Both edit the inner sequence's element array
 * through BeanUtil and re-encode the outer sequence.
 */
package com.welbera.util;

import cn.hutool.core.bean.BeanUtil;

import com.welbera.RetWrap;
import com.welbera.proto.Util;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

public class ASN1Util
{

    /**
     * 方法功能简述 从PKCS7Sign 中获取原文
     * 
     * @throws IOException
     */
    public static RetWrap takeOutOriginDataFromPKCS7Sign(String sign) throws IOException
    {

        RetWrap ret = new RetWrap();

        // Path used: outer element 1 is tagged, its object is a sequence, and element 2 of that
        // holds, at index 1, a tagged octet string with the data; any other layout fails with an
        // exception.
        ASN1Sequence seq = ASN1Sequence.getInstance(Util.decodeBase64(sign));
        ASN1TaggedObject tag = (ASN1TaggedObject) seq.getObjectAt(1).toASN1Primitive();
        ASN1Sequence seq2 = (ASN1Sequence) tag.getObject();
        ASN1Sequence seq3 = (ASN1Sequence) seq2.getObjectAt(2).toASN1Primitive();

        ASN1TaggedObject tag2 = (ASN1TaggedObject) seq3.getObjectAt(1);
        DEROctetString octetString = (DEROctetString) tag2.getObject();

        ret.put("orgData", octetString.getOctets());

        // Element 3 of the inner sequence is taken as the certificate; it is encoded with
        // CertUtil, so lines wrap at 76 characters.
        ASN1TaggedObject tag3 = (ASN1TaggedObject) seq2.getObjectAt(3).toASN1Primitive();
        ASN1Sequence seq4 = (ASN1Sequence) tag3.getObject();
        ret.put("cert", CertUtil.encodeBase64(seq4.getEncoded()));

        // Within that certificate, element 0 then element 6 is read, and the bit string at its
        // index 1 is returned with its tag and length bytes.
        ASN1Sequence seq5 = (ASN1Sequence) seq4.getObjectAt(0).toASN1Primitive();
        ASN1Sequence seq6 = (ASN1Sequence) seq5.getObjectAt(6).toASN1Primitive();

        DERBitString pk = (DERBitString) seq6.getObjectAt(1).toASN1Primitive();
        ret.put("pk", pk.getEncoded());

        // 移除元素
        ASN1Encodable[] elements = seq3.toArray();
        // Drops the last element, expected to be the data read above, so the re-encoded sign no
        // longer embeds it; an empty sequence gives a negative array size.
        ASN1Encodable[] elements2 = new ASN1Encodable[elements.length - 1];

        for (int i = 0; i < elements.length - 1; i++)
        {
            elements2[i] = elements[i];
        }

        // Written onto the parsed object in place, so encoding seq below includes the change.
        BeanUtil.setProperty(seq3, "elements", elements2);

        ret.put("sign", Util.encodeBase64(seq.getEncoded()));

        return ret;
    }

    /**
     * 方法功能简述 给PKCS7Sign添加元素
     * 
     * @throws IOException
     */
    public static String addOriginDataToPKCS7Sign(byte[] originData, String sign) throws IOException
    {

        ASN1Sequence seq = ASN1Sequence.getInstance(Util.decodeBase64(sign));
        ASN1TaggedObject tag = (ASN1TaggedObject) seq.getObjectAt(1).toASN1Primitive();
        ASN1Sequence seq2 = (ASN1Sequence) tag.getObject();
        ASN1Sequence seq3 = (ASN1Sequence) seq2.getObjectAt(2).toASN1Primitive();

        // 追加元素
        ASN1Encodable[] elements = seq3.toArray();
        // Mirror of the removal above: the data returns as the last element, an octet string
        // inside an explicit context tag 0.
        ASN1Encodable[] elements2 = new ASN1Encodable[elements.length + 1];

        for (int i = 0; i < elements.length; i++)
        {
            elements2[i] = elements[i];
        }

        elements2[elements.length] = new DERTaggedObject(true, 0, new DEROctetString(originData));

        BeanUtil.setProperty(seq3, "elements", elements2);

        return Util.encodeBase64(seq.getEncoded());
    }
}
