package com.valvotra.esign.sdk.tech.bean.result;

import com.valvotra.tgpdfsign.sign.PdfSignatureInfo;

import java.util.List;

/**
 * PDF check result: one entry per signature in the document.
 */
public class VerifyPdfResult extends Result {

    private List<PdfSignatureInfo> signatures;

    public List<PdfSignatureInfo> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<PdfSignatureInfo> signatures) {
        this.signatures = signatures;
    }
}
