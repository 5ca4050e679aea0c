package com.valvotra.esign.sdk.tech.bean;

/**
 * SMS verification code, and the mobile number it was sent to when it is not the account's own.
 */
public class SignIdentifyBean {

    private final String smCode;
    private String mobile;

    public SignIdentifyBean(String smCode) {
        this.smCode = smCode;
    }

    public SignIdentifyBean(String smCode, String mobile) {
        this.smCode = smCode;
        this.mobile = mobile;
    }

    public String getSmCode() {
        return smCode;
    }

    public String getMobile() {
        return mobile;
    }
}
