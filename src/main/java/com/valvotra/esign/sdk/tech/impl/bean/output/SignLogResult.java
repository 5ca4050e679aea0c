package com.valvotra.esign.sdk.tech.impl.bean.output;

import com.valvotra.esign.sdk.tech.bean.result.Result;

/**
 * Server answer to SaveSignLogNew: the id of the saved sign log.
 */
public class SignLogResult extends Result {

    private String signId;

    public String getSignId() {
        return signId;
    }
}
