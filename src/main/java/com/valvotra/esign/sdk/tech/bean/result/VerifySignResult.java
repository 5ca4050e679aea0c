/*
 * Pairs the inherited errCode with the CertBean that Convertor builds from the verify outcome's
 * signer certificate.
 */
package com.valvotra.esign.sdk.tech.bean.result;

import com.valvotra.esign.sdk.tech.bean.CertBean;

/**
 * Text signature check result: the signer certificate.
 */
public class VerifySignResult extends Result {

    private CertBean certBean;

    public CertBean getCertBean() {
        return certBean;
    }

    public void setCertBean(CertBean certBean) {
        this.certBean = certBean;
    }
}
