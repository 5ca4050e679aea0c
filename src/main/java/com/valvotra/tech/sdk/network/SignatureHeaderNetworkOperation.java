/*
 * Adds project id and signature algorithm headers to the HttpConfig before passing the call on.
 * Without a signature config, it logs a warning and passes the config on unchanged.
 */
package com.valvotra.tech.sdk.network;

import com.google.gson.JsonObject;
import com.valvotra.tech.sdk.bean.ProjectConfig;
import com.valvotra.tech.sdk.bean.SignatureConfig;
import com.valvotra.tech.sdk.settings.SdkSettings;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.RequestHeaders;
import esign.utils.modeladapter.model.RequestModel;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureHeaderNetworkOperation extends DelegatingNetworkOperation {
	
	private static final Logger logger = LoggerFactory.getLogger(SignatureHeaderNetworkOperation.class);
	
	private HttpConfig httpConfig;
	
	public SignatureHeaderNetworkOperation(NetworkOperation netop) {
		super(netop);
	}

	@Override
	public JsonObject execute(RequestModel model, HttpConfig config) throws SdkException {
		SignatureConfig signConf = SdkSettings.getInstance().getSignatureConfig();
		if(signConf != null){
			RequestHeaders headers = config.getHeaders();
			// Headers are created on the config when absent, so they stay on that config for later
			// requests too.
			if(headers == null){
				headers = new RequestHeaders();
				config.setHeaders(headers);
			}
			ProjectConfig projectConfig = SdkSettings.getInstance().getProjectConfig();
			headers.put("X-valvotra-project-id", projectConfig.getProjectId());
			// Objects.toString with a null default means a missing algorithm puts null into the
			// header rather than the text "null".
			headers.put("X-valvotra-signature-algorithm", Objects.toString(signConf.getAlgorithm(), null));
		}else{
			logger.warn("no signature config has been set.");
		}
		return super.execute(model, config);
	}
}
