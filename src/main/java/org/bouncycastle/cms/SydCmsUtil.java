/*
 * Reads DER-encoded CMS structures into maps keyed by field name, using BouncyCastle ASN.1 types.
 * readContentInfo returns the first ASN.1 object, or null on a read error. contentSequence turns
 * that object into a sequence, which getContentInfo wraps as a ContentInfo and readCmsInfo walks
 * as EnvelopedData fields. The other two methods split EncryptedContentInfo and OriginatorInfo
 * sequences into their parts.
 */
package org.bouncycastle.cms;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.OriginatorInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SydCmsUtil {

	public static Object readContentInfo(byte[] input){
		ASN1InputStream is = new ASN1InputStream(input);
		Object v = null;
		try {
			v = is.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return v;
	}
	
	public static Map<String,Object> getEncryptedContentInfo(ASN1Encodable obj){
		Map<String,Object> map = new HashMap<String,Object>();
		
        ASN1Sequence seq = ASN1Sequence.getInstance(obj);

        // contentType and contentEncryptionAlgorithm are required. A third element, if present, is
        // taken as the implicitly tagged encryptedContent octet string.
        if (seq.size() < 2)
        {
            throw new IllegalArgumentException("Truncated Sequence Found");
        }

        ASN1ObjectIdentifier contentType = (ASN1ObjectIdentifier)seq.getObjectAt(0);

        map.put("contentType", contentType);
        
        AlgorithmIdentifier contentEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));

        map.put("contentEncryptionAlgorithm", contentEncryptionAlgorithm);
        
        if (seq.size() > 2)
        {
            // Only the third element is read, and any elements after it are ignored.
            ASN1OctetString encryptedContent = ASN1OctetString.getInstance((ASN1TaggedObject)seq.getObjectAt(2), false);

            map.put("encryptedContent", encryptedContent);
        }
       
		return map;
	}
	
    public static Map<String,Object> getOriginatorInfo(ASN1TaggedObject obj, boolean explicit) {
    	Map<String,Object> map = new HashMap<String,Object>();
    	
        // explicit selects whether the tag wraps the sequence or replaces the sequence's own tag.
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);

        switch (seq.size())
        {
        case 0: // empty
            break;
        // With a single element, its tag number decides whether it holds certificates (0) or CRLs
        // (1); any other tag is rejected.
        case 1:
        {
            ASN1TaggedObject o = (ASN1TaggedObject)seq.getObjectAt(0);
            switch (o.getTagNo())
            {
            case 0:
            	ASN1Set certs = ASN1Set.getInstance(o, false);
                map.put("certs", certs);
                break;
            case 1:
            	ASN1Set crls = ASN1Set.getInstance(o, false);
                map.put("crls", crls);
                break;
            default:
                throw new IllegalArgumentException("Bad tag in OriginatorInfo: " + o.getTagNo());
            }
        	break;
        }
        // With two elements, the first is taken as certs and the second as crls, without checking
        // their tag numbers.
        case 2:
        	ASN1Set certs = ASN1Set.getInstance((ASN1TaggedObject)seq.getObjectAt(0), false);
            map.put("certs", certs);
            ASN1Set crls = ASN1Set.getInstance((ASN1TaggedObject)seq.getObjectAt(1), false);
            map.put("crls", crls);
        	break;
        default:
            throw new IllegalArgumentException("OriginatorInfo too big");
        }
        return map;
    }
	
    /** The first ASN.1 object in input as a sequence; IllegalArgumentException when none can be read. */
    private static ASN1Sequence contentSequence(byte[] input) {
    	Object content = readContentInfo(input);
    	if (content == null) {
    		throw new IllegalArgumentException("Unable to read ContentInfo from input");
    	}
    	return ASN1Sequence.getInstance(content);
    }

    public static ContentInfo getContentInfo(byte[] input) {
    	ASN1Sequence seq = contentSequence(input);
    	return new ContentInfo(seq);
    }
    
    public static Map<String,Object> readCmsInfo(byte[] input) throws CMSException {
    	Map<String,Object> map = new HashMap<String,Object>();
    	ASN1Sequence seq = contentSequence(input);
    	// The first element is the content-type OID; it is stored but not compared against any
    	// expected type.
    	ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.getObjectAt(0);
    	map.put("oid", oid);
    	// The content sits inside an explicit tag; this unwraps it into the inner sequence, whose
    	// fields index walks in order.
    	seq = ASN1Sequence.getInstance( (ASN1TaggedObject) seq.getObjectAt(1), true);
    	int index = 0;
    	ASN1Integer version = (ASN1Integer) seq.getObjectAt(index++);
    	map.put("version", version);
    	// The element after version is either a tagged originatorInfo or, if untagged, already the
    	// recipientInfos set. In the tagged case index advances once more to reach that set.
    	Object tmp = seq.getObjectAt(index++);
    	if (tmp instanceof ASN1TaggedObject) {
            OriginatorInfo originatorInfo = OriginatorInfo.getInstance(
                   (ASN1TaggedObject)tmp,		   
                   false);
            map.put("originatorInfo", originatorInfo);
            tmp = seq.getObjectAt(index++);
    	}
    	ASN1Set recipientInfos = ASN1Set.getInstance(tmp);
    	map.put("recipientInfos", recipientInfos);
        EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(index++));
        map.put("encryptedContentInfo", encryptedContentInfo);
    	// Whatever follows encryptedContentInfo is read as implicitly tagged unprotectedAttrs, and
    	// later elements are not examined. For example, version, recipientInfos and
    	// encryptedContentInfo give size 3 and index 3, so no attributes are read.
    	if (seq.size()>index){
    		ASN1Set unprotectedAttrs = ASN1Set.getInstance(
                    (ASN1TaggedObject)seq.getObjectAt(index),
                    false);
            map.put("unprotectedAttrs", unprotectedAttrs);
    	}
    	return map;
    }
    


}
