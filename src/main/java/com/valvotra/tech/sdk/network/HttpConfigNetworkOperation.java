/*
 * Copies connection settings from SdkSettings onto the given HttpConfig before passing the call
 * on. The config is changed in place, so the caller's object carries these settings afterwards.
 */
package com.valvotra.tech.sdk.network;

import com.google.gson.JsonObject;
import com.valvotra.tech.sdk.bean.HttpConnectionConfig;
import com.valvotra.tech.sdk.settings.SdkSettings;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.model.RequestModel;

public class HttpConfigNetworkOperation extends DelegatingNetworkOperation{

	public HttpConfigNetworkOperation(NetworkOperation netop) {
		super(netop);
	}

	@Override
	public JsonObject execute(RequestModel model, HttpConfig config) throws SdkException {
		HttpConnectionConfig httpCfg = SdkSettings.getInstance().getHttpConnectionConfig();
        if (httpCfg != null) {
            // Unlike ModelsAdapter's copying, the proxy address is set even when it is empty or
            // has no port, and no timeouts are applied here.
            config.setProxyIp(httpCfg.getProxyIp());
            if (null != httpCfg.getProxyPort()) {
                config.setProxyPort(httpCfg.getProxyPort());
            }
            config.setHttpType(httpCfg.getHttpType());
            if (null != httpCfg.getRetry()) {
                config.setRetry(httpCfg.getRetry());
            }
        }
		return super.execute(model, config);
	}
	

}
