package com.valvotra.esign.sdk.tech.impl.model;

/**
 * HashSignModel3rd request: a hash sign confirmed by a code sent to another mobile.
 */
public class HashSignModel3rdModel extends HashSignModel {

    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
