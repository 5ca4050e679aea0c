package com.valvotra.esign.sdk.tech.bean.result;

/**
 * Text signature result: the Base64 detached signature and the id of the saved sign log.
 */
public class SignDataResult extends Result {

    private String signResult;
    private String signId;

    public String getSignResult() {
        return signResult;
    }

    public void setSignResult(String signResult) {
        this.signResult = signResult;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }
}
