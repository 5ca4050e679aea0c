package com.valvotra.esign.sdk.tech.impl.model;

import esign.utils.modeladapter.model.RequestModel;

/**
 * SignSeals request: the developer's seal id (-1 for the default seal).
 */
public class SignSealsModel extends RequestModel {

    private Integer sealId;

    public void setSealId(Integer sealId) {
        this.sealId = sealId;
    }
}
