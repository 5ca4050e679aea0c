/*
 * Holds the fields Convertor copies from an X509Certificate: both DNs as strings, the serial
 * number in base 16, and the validity bounds as text from DateFormats.format. It has plain setters
 * with no checks, so any field not set stays null.
 */
package com.valvotra.esign.sdk.tech.bean;

/**
 * Signer certificate summary: subject and issuer DN, serial number (hex) and validity dates.
 */
public class CertBean {

    private String subject;
    private String issuer;
    /**
     * Produced by BigInteger.toString(16): lowercase with no prefix or padding, so serial 255 is
     * stored as "ff".
     */
    private String serialNumber;
    /**
     * Formatted from getNotBefore, while endDate comes from getNotAfter.
     */
    private String startDate;
    private String endDate;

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

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
