package com.valvotra.esign.sdk.tech.impl.model;

/**
 * ShortHashSign request: a hash sign with an event certificate.
 */
public class ShortHashSignModel extends HashSignModel {

    private String certId;

    public void setCertId(String certId) {
        this.certId = certId;
    }
}
