/*
 * Base for steps that wrap another NetworkOperation. Subclasses adjust the model or config and
 * then call super.execute, which forwards both to the wrapped operation unchanged.
 */
package com.valvotra.tech.sdk.network;

import com.google.gson.JsonObject;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.model.RequestModel;

public abstract class DelegatingNetworkOperation implements NetworkOperation {

    private NetworkOperation delegate;

    public DelegatingNetworkOperation(NetworkOperation netop) {
        this.delegate = netop;
    }

    @Override
    public JsonObject execute(RequestModel model, HttpConfig config) throws SdkException {
        return delegate.execute(model, config);
    }

}
