package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.RequestModel;

/**
 * ShortsignHashFinshed request: ends the short sign of an event certificate.
 */
public class ShortsignHashFinshedModel extends RequestModel {

    private String account;
    private String certId;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }
}
