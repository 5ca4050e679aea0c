package com.valvotra.esign.sdk.tech.impl.bean.output;

import com.valvotra.esign.sdk.tech.bean.SignLogRefsBean;
import com.valvotra.esign.sdk.tech.bean.result.Result;

/**
 * Server answer to the hash sign models: the Base64 detached signature and the intended sign log
 * reference.
 */
public class SignResultBean extends Result {

    private String signResult;
    private SignLogRefsBean intendSignLogRef;

    public String getSignResult() {
        return signResult;
    }

    public SignLogRefsBean getIntendSignLogRef() {
        return intendSignLogRef;
    }
}
