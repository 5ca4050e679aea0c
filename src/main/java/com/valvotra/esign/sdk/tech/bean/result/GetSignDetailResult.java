/*
 * Carries the same four values as GetSignDetailBean.SignDetail, which names them objects, comment,
 * signCert and signature. Here they sit at top level beside the inherited errCode and msg.
 */
package com.valvotra.esign.sdk.tech.bean.result;

/**
 * Details of a saved sign log: signer account, document name, Base64 signer certificate and
 * signature.
 */
public class GetSignDetailResult extends Result {

    private String signers;
    private String comment;
    /**
     * Base64 text, not bytes, so it must be decoded before it can be parsed as a certificate.
     */
    private String signCert;
    private String signature;

    public String getSigners() {
        return signers;
    }

    public void setSigners(String signers) {
        this.signers = signers;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
