package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.RequestModel;

/**
 * GetSignDetail request: the sign log id to look up.
 */
public class GetSignDetailModel extends RequestModel {

    private String signServiceId;

    public void setSignServiceId(String signServiceId) {
        this.signServiceId = signServiceId;
    }
}
