package com.valvotra.esign.sdk.tech.impl.convertor;

import com.valvotra.esign.sdk.tech.bean.CertBean;
import com.valvotra.esign.sdk.tech.bean.result.VerifyPdfResult;
import com.valvotra.tgpdfsign.sign.PdfSignatureInfo;

import esign.util.constant.DateFormats;
import esign.util.constant.ErrorMessages;
import esign.utils.exception.SdkException;
import esign.utils.security.verify.VerifyOutcome;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Turns error codes, verify outcomes and PDF signature lists into SDK exceptions and results.
 */
public class Convertor {

    /**
     * An exception with the code and its standard message.
     */
    public static SdkException convertException(int code) {
        return new SdkException(code, ErrorMessages.messageOf(code));
    }

    public static SdkException convertException(int code, String msg) {
        return new SdkException(code, msg);
    }

    /**
     * The signer certificate's subject and issuer DN, hex serial number and validity dates.
     */
    public static CertBean convert(VerifyOutcome outcome) {
        X509Certificate cert = outcome.getSignerCertificate();
        CertBean bean = new CertBean();
        bean.setSubject(cert.getSubjectX500Principal().getName());
        bean.setIssuer(cert.getIssuerX500Principal().getName());
        bean.setSerialNumber(cert.getSerialNumber().toString(16));
        bean.setStartDate(DateFormats.format(cert.getNotBefore()));
        bean.setEndDate(DateFormats.format(cert.getNotAfter()));
        return bean;
    }

    /**
     * A successful result carrying the signatures found in a PDF.
     */
    public static VerifyPdfResult convert(List<PdfSignatureInfo> signatures) {
        VerifyPdfResult result = new VerifyPdfResult();
        result.setSignatures(signatures);
        return result;
    }
}
