package com.valvotra.esign.sdk.tech.service;

import com.valvotra.esign.sdk.tech.bean.PosBean;
import com.valvotra.esign.sdk.tech.bean.SignIdentifyBean;
import com.valvotra.esign.sdk.tech.bean.SignPDFDocBean;
import com.valvotra.esign.sdk.tech.bean.SignSealBean;
import com.valvotra.esign.sdk.tech.bean.result.FileDigestSignResult;
import com.valvotra.esign.sdk.tech.bean.result.GetSignDetailResult;
import com.valvotra.esign.sdk.tech.bean.result.Result;
import com.valvotra.esign.sdk.tech.bean.result.SignDataResult;
import com.valvotra.esign.sdk.tech.bean.result.SignFileStreamResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifyPdfResult;
import com.valvotra.esign.sdk.tech.bean.result.VerifySignResult;
import com.valvotra.esign.sdk.tech.impl.constants.SignType;

/**
 * Text and PDF signing, signature checks and sign log lookup.
 */
public interface SignService {

    /**
     * Signs a text; use localTextSign instead.
     */
    @Deprecated
    SignDataResult localSignData(String account, String base64Str);

    /**
     * Signs a text; use localTextSign instead.
     */
    @Deprecated
    SignDataResult localSignData(String devId, String account, String base64Str);

    /**
     * Verifies a detached signature over the UTF-8 bytes of a text; gives the signer certificate.
     */
    VerifySignResult verifySignResult(String base64Str, String base64SignData);

    /**
     * Signs a PDF with the developer's own seal from the server.
     */
    @Deprecated
    Result localSignPDF(String devId, String srcPdfFile, String dstPdfFile, PosBean signPos, int sealId, SignType signType, String fileName);

    /**
     * Signs a PDF with the developer's own seal from the server, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSignPDF(String devId, byte[] fileBytes, PosBean posBean, int sealId, SignType signType, String fileName);

    /**
     * Signs a PDF with an account seal.
     */
    @Deprecated
    Result localSignPDF(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName);

    /**
     * Signs a PDF with an account seal, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSignPDF(String devId, String account, String sealData, byte[] fileBytes, PosBean posBean, SignType signType, String fileName);

    /**
     * Lists the signatures in a PDF and whether each is valid.
     */
    VerifyPdfResult localVerifyPdf(String src);

    /**
     * Lists the signatures in a PDF and whether each is valid.
     */
    VerifyPdfResult localVerifyPdf(String src, String password);

    /**
     * Lists the signatures in a PDF and whether each is valid.
     */
    VerifyPdfResult localVerifyPdf(byte[] srcData);

    /**
     * Signs a text under an account, confirmed by an SMS code; use localSafeTextSign instead.
     */
    @Deprecated
    SignDataResult localSafeSignData(String devId, String account, String base64Str, String code);

    /**
     * Signs a PDF with an account seal, confirmed by an SMS code.
     */
    @Deprecated
    Result localSafeSignPDF(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName, String code);

    /**
     * Signs a PDF with an account seal, confirmed by an SMS code, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSafeSignPDF(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName, String code);

    /**
     * Signs a PDF with an account seal on an event certificate.
     */
    @Deprecated
    Result localSignPDFByEvent(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName);

    /**
     * Signs a PDF with an account seal on an event certificate, confirmed by an SMS code.
     */
    @Deprecated
    Result localSafeSignPDFByEvent(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName, String code);

    /**
     * Signs a PDF with an account seal on an event certificate, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSignPDFByEvent(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName);

    /**
     * Signs a PDF with an account seal on an event certificate and SMS code, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSafeSignPDFByEvent(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName, String code);

    /**
     * Signs a PDF with the developer's third-party seal.
     */
    @Deprecated
    Result localSignPDFByTG(String devId, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName);

    /**
     * Signs a PDF with the developer's third-party seal, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSignPDFByTG(String devId, byte[] fileBytes, PosBean signPos, SignType signType, String fileName);

    /**
     * Signs a PDF with an account seal, confirmed by an SMS code sent to the given mobile.
     */
    @Deprecated
    Result localSafeSignPDF3rd(String devId, String account, String sealData, String srcPdfFile, String dstPdfFile, PosBean signPos, SignType signType, String fileName, String mobile, String code);

    /**
     * Signs a PDF with an account seal and an SMS code sent to a given mobile, returning the bytes.
     */
    @Deprecated
    SignFileStreamResult localSafeSignPDF3rd(String devId, String account, String sealData, byte[] fileBytes, PosBean signPos, SignType signType, String fileName, String mobile, String code);

    /**
     * Signs a PDF document with the given seal.
     */
    @Deprecated
    FileDigestSignResult localSignPDF(SignPDFDocBean document, SignSealBean seal, PosBean posBean, SignType signType);

    /**
     * Signs a PDF document with the given seal, confirmed by an SMS code.
     */
    @Deprecated
    FileDigestSignResult localSafeSignPDF(SignPDFDocBean document, SignSealBean seal, PosBean posBean, SignType signType, SignIdentifyBean identify);

    /**
     * Signs a text (the SHA-256 of its UTF-8 bytes) and saves the sign log.
     */
    SignDataResult localTextSign(String base64Str);

    /**
     * Signs a text (the SHA-256 of its UTF-8 bytes) and saves the sign log.
     */
    SignDataResult localTextSign(String account, String base64Str);

    /**
     * Signs a text under an account, confirmed by an SMS code, and saves the sign log.
     */
    SignDataResult localSafeTextSign(String account, String base64Str, String code);

    /**
     * Looks up a saved sign log by its id.
     */
    GetSignDetailResult getSignDetail(String signServiceId);
}
