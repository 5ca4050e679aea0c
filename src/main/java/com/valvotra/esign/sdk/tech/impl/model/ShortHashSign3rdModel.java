package com.valvotra.esign.sdk.tech.impl.model;

/**
 * ShortHashSign3rd request: an event-certificate hash sign confirmed through a mobile.
 */
public class ShortHashSign3rdModel extends HashSignModel {

    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
