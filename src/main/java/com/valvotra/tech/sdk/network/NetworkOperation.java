/*
 * Contract for a request step that sends a model under an HTTP config and returns JSON, so steps
 * can be chained.
 */
package com.valvotra.tech.sdk.network;

import com.google.gson.JsonObject;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.model.RequestModel;

public interface NetworkOperation {

    JsonObject execute(RequestModel model, HttpConfig config) throws SdkException;

}
