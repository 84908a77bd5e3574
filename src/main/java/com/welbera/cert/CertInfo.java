/*
 * Holds five text fields of a certificate, each read and written through a plain getter and setter
 * pair. Every field starts as null, and no setter checks, trims or converts what it is given.
 */
package com.welbera.cert;

/**
 * The fields of a certificate that GetX509CertInfo fills: serial number, subject, issuer and
 * validity.
 */
public class CertInfo {
    private String serialNumber;
    private String subject;
    private String issuer;
    /**
     * Both validity bounds are kept as plain text, so this class does no date parsing or range
     * check.
     */
    private String notBefore;
    private String notAfter;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }
}
