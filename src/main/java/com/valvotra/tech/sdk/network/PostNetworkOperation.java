/*
 * Innermost step of a chain: sends the model's JSON body by POST to the model's URL and returns
 * the JSON reply.
 */
package com.valvotra.tech.sdk.network;

import com.google.gson.JsonObject;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.HttpRequester;
import esign.utils.httpclient.Method;
import esign.utils.modeladapter.model.RequestModel;

public class PostNetworkOperation implements NetworkOperation {
	
	@Override
	public JsonObject execute(RequestModel model, HttpConfig config) throws SdkException {
		return HttpRequester.sendJson(Method.Post, model.getUrl(), model.getJson(), config);
	}

}
