package com.valvotra.esign.sdk.tech.impl.bean.output;

import com.valvotra.esign.sdk.tech.bean.result.Result;

import java.util.List;

/**
 * Server answer to SignSeals: the seals found.
 */
public class SealListResultBean extends Result {

    private List<SealBean> seals;

    public List<SealBean> getSeals() {
        return seals;
    }
}
