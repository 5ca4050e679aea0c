/*
 * Provides one static HttpHelper, shared with subclasses and with this package.
 */
package com.valvotra.tech.sdk.httpclient;

public class HttpClientHolder {

    protected static final esign.utils.http.HttpHelper sharedHttp = new esign.utils.http.HttpHelper();

}
