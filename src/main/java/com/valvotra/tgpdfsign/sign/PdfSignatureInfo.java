package com.valvotra.tgpdfsign.sign;

import java.util.Date;

/**
 * What one signed field of a PDF holds: its name, signer, sign date and whether the signature
 * holds.
 */
public class PdfSignatureInfo {

    private final String fieldName;
    /**
     * Subject DN of the signing certificate.
     */
    private final String signer;
    private final Date signDate;
    /**
     * True when the signature verifies.
     */
    private final boolean valid;
    private final boolean coversWholeDocument;

    public PdfSignatureInfo(String fieldName, String signer, Date signDate, boolean valid,
                            boolean coversWholeDocument) {
        this.fieldName = fieldName;
        this.signer = signer;
        this.signDate = signDate;
        this.valid = valid;
        this.coversWholeDocument = coversWholeDocument;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getSigner() {
        return signer;
    }

    public Date getSignDate() {
        return signDate;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isCoversWholeDocument() {
        return coversWholeDocument;
    }
}
