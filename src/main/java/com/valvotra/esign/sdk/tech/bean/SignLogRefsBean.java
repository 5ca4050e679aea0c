package com.valvotra.esign.sdk.tech.bean;

/**
 * The server's reference to the sign log it intends to write for a hash signature.
 */
public class SignLogRefsBean {

    private String refId;

    public String getRefId() {
        return refId;
    }
}
