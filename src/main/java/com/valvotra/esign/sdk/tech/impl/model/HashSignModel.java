package com.valvotra.esign.sdk.tech.impl.model;

import com.valvotra.esign.sdk.tech.impl.constants.HashoriginType;

import esign.utils.modeladapter.model.RequestModel;

/**
 * HashSign request: a Base64 hash to sign under an account (the project's own when null).
 */
public class HashSignModel extends RequestModel {

    private String hash;
    private String accountId;
    private HashoriginType type;
    private String code;

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setType(HashoriginType type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
