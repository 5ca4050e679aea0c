package com.valvotra.esign.sdk.tech.impl.bean.output;

/**
 * A seal: certificate id, Base64 DER certificate, seal id and the seal image in Base64. An
 * account's sealData is this bean in JSON form.
 */
public class SealBean {

    private String certId;
    private String certB64;
    private String sesealId;
    private String data;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getCertB64() {
        return certB64;
    }

    public void setCertB64(String certB64) {
        this.certB64 = certB64;
    }

    public String getSesealId() {
        return sesealId;
    }

    public void setSesealId(String sesealId) {
        this.sesealId = sesealId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
