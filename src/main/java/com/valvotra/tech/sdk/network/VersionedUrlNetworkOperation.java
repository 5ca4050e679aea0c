/*
 * Appends the SDK version as a query parameter to the model's URL before passing the call on. The
 * model is changed in place.
 */
package com.valvotra.tech.sdk.network;

import com.google.gson.JsonObject;
import com.valvotra.tech.sdk.version.SdkVersion;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.model.RequestModel;

public class VersionedUrlNetworkOperation extends DelegatingNetworkOperation {

    public VersionedUrlNetworkOperation(NetworkOperation netop) {
        super(netop);
    }

    @Override
    public JsonObject execute(RequestModel model, HttpConfig config) throws SdkException {
        model.setUrl(appendVersion(model.getUrl()));
        return super.execute(model, config);
    }

    private String appendVersion(String url) {
        String version = SdkVersion.getVersion();
        // One trailing slash is removed first, so "/api/" becomes "/api?version=" followed by the
        // version.
        if (url.endsWith("/")) {
            url = url.substring(0, url.lastIndexOf("/"));
        }
        return url + "?version=" + version;
    }
}
