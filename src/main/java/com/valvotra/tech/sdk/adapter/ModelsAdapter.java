/*
 * Holds a lazily created singleton that configures model loading and sends JSON requests.
 * refreshModels builds credentials from the project id and secret, picks HTTP or HTTPS, and hands
 * ModelsInitializer a config with a callback that publishes TSA server addresses into
 * TsaServerRegistry. Request sending reuses one cached HttpConfig, created on first use from
 * SdkSettings, and wraps a POST step so the SDK version is appended to the URL. Proxy, retry and
 * timeout settings are copied from SdkSettings into each HttpConfig built here.
 */
package com.valvotra.tech.sdk.adapter;

import com.google.gson.JsonObject;
import com.valvotra.tech.sdk.bean.HttpConnectionConfig;
import com.valvotra.tech.sdk.bean.ProjectConfig;
import com.valvotra.tech.sdk.bean.SignatureConfig;
import com.valvotra.tech.sdk.constants.AlgorithmType;
import com.valvotra.tech.sdk.constants.HttpType;
import com.valvotra.tech.sdk.constants.TsaServerRegistry;
import com.valvotra.tech.sdk.network.NetworkOperation;
import com.valvotra.tech.sdk.network.PostNetworkOperation;
import com.valvotra.tech.sdk.network.VersionedUrlNetworkOperation;
import com.valvotra.tech.sdk.settings.SdkSettings;

import esign.utils.StringUtil;
import esign.utils.exception.SdkException;
import esign.utils.httpclient.Credentials;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.HttpConfigFactory;
import esign.utils.modeladapter.adapter.ModelsInitConfig;
import esign.utils.modeladapter.adapter.ModelsInitConfigBuilder;
import esign.utils.modeladapter.adapter.ModelsInitializer;
import esign.utils.modeladapter.adapter.ModelsInitializing;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;
import esign.utils.modeladapter.impl.rpc.bean.ModelsResponse;
import esign.utils.modeladapter.impl.rpc.bean.TsaServerInfo;
import esign.utils.modeladapter.model.ModelDefinition;
import esign.utils.modeladapter.model.RequestModel;
import esign.utils.timeunit.TimeUnit;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ModelsAdapter {

    /**
     * Cached client configuration used for every request. It is null until created or set, and it
     * is replaced whenever createHttpClient runs.
     */
    private HttpConfig httpClient;

    private static ModelsAdapter instance;

    private ModelsAdapter() {
    }

    /**
     * Double-checked creation: the outer check skips locking once the adapter exists, and the
     * inner one stops two threads that both saw null from creating two adapters.
     */
    public static ModelsAdapter getInstance() {
        if (instance == null) {
            synchronized (ModelsAdapter.class) {
                if (instance == null)
                    instance = new ModelsAdapter();
            }
        }
        return instance;
    }

    public <T extends Enum<T> & ModelDefinition> void refreshModels(Class<T> modelsClass) throws SdkException {
        ProjectConfig projectConfig = SdkSettings.getInstance().getProjectConfig();
        Credentials credentials = new Credentials(projectConfig.getProjectId(), projectConfig.getProjectSecret());
        ModelsInitializing initializing = createTsaInitializer();

        // Any type other than HTTP, compared case-insensitively, selects HTTPS, and so do null
        // connection settings.
        HttpConnectionConfig httpCfg = SdkSettings.getInstance().getHttpConnectionConfig();
        ModelsSecurity security = httpCfg != null && httpCfg.getHttpType().equalsIgnoreCase(HttpType.HTTP.type()) ? ModelsSecurity.HTTP : ModelsSecurity.HTTPS;

        ModelsInitConfig initConfig = new ModelsInitConfigBuilder(credentials, projectConfig.getItsmApiUrl(), createHttpConfig())
                .withInitializing(initializing)
                .withSecurity(security)
                .build();
        // The library's refresh receives the callback that updates TsaServerRegistry.
        ModelsInitializer.INSTANCE.refresh(modelsClass, initConfig);
    }

    private ModelsInitializing createTsaInitializer() {
        return new ModelsInitializing() {
            @Override
            public void onInitialized(ModelsResponse response) {
                // The registry is replaced only when the response lists at least one server, so
                // otherwise the previous map stays. Entries missing an issuer or a URL are
                // skipped, and a repeated issuer keeps the last URL.
                if (response != null && null != response.getTsaServers() && response.getTsaServers().size() > 0) {
                    List<TsaServerInfo> tsas = response.getTsaServers();
                    ConcurrentHashMap<String, String> tsaMap = new ConcurrentHashMap<String, String>();
                    for (TsaServerInfo tsa : tsas) {
                        if (null != tsa.getIssuer() && null != tsa.getUrl()) {
                            tsaMap.put(tsa.getIssuer(), tsa.getUrl());
                        }
                    }
                    // The whole map is replaced rather than merged, so issuers absent from this
                    // response drop out.
                    TsaServerRegistry.setTsaServers(tsaMap);
                }

            }
        };
    }

    public JsonObject sendRequest(RequestModel model) throws SdkException {
        // The client is built on first use, and after that the cached one is reused even if the
        // settings change.
        if (httpClient == null) {
            createHttpClient();
        }
        // The version step rewrites the model's URL before the POST step sends it.
        NetworkOperation operation = new VersionedUrlNetworkOperation(new PostNetworkOperation());
        return operation.execute(model, httpClient);
    }

    public HttpConfig getHttpClient() {
        if (httpClient != null) {
            return httpClient;
        }
        return createHttpClient();
    }

    public void setHttpClient(HttpConfig config) {
        this.httpClient = config;
    }

    /**
     * RSA uses the private key and the getEsignPublicKey value from the signature config, while
     * every other algorithm uses the project secret. The result is stored in the cached field as
     * well as returned.
     */
    public HttpConfig createHttpClient() {
        ProjectConfig projectConfig = SdkSettings.getInstance().getProjectConfig();
        Credentials credentials;
        SignatureConfig signConfig = SdkSettings.getInstance().getSignatureConfig();
        if (signConfig.getAlgorithm() == AlgorithmType.RSA) {
            credentials = new Credentials(projectConfig.getProjectId(),
                        signConfig.getPrivateKey(),
                        signConfig.getEsignPublicKey());
        } else {
            credentials = new Credentials(projectConfig.getProjectId(), projectConfig.getProjectSecret());
        }
        httpClient = HttpConfigFactory.create(credentials);
        httpClient = applyHttpConfig(httpClient);
        return httpClient;
    }

    /**
     * Used for model refresh: a new HttpConfig without credentials, carrying only the connection
     * settings.
     */
    private HttpConfig createHttpConfig() {
        return applyHttpConfig(new HttpConfig());
    }

    private HttpConfig applyHttpConfig(HttpConfig httpConfig) {
        HttpConnectionConfig httpCfg = SdkSettings.getInstance().getHttpConnectionConfig();
        // With no connection settings, the config is returned unchanged.
        if (httpCfg != null) {
            // The proxy is set only when both the address and the port are present.
            if (!StringUtil.isEmpty(httpCfg.getProxyIp()) && null != httpCfg.getProxyPort()) {
                httpConfig.setProxyIp(httpCfg.getProxyIp());
                httpConfig.setProxyPort(httpCfg.getProxyPort());
            }
            httpConfig.setHttpType(httpCfg.getHttpType());
            if (null != httpCfg.getRetry()) {
                httpConfig.setRetry(httpCfg.getRetry());
            }

            // both timeouts are capped at 30 seconds
            int timeOutConnect = httpCfg.getTimeoutConnect() > 30 ? 30 : httpCfg.getTimeoutConnect();
            int timeOutRequest = httpCfg.getTimeoutRequest() > 30 ? 30 : httpCfg.getTimeoutRequest();
            // The capped values are taken as seconds, so a configured 45 becomes a 30-second
            // timeout while 10 stays 10.
            httpConfig.setConnectTimeout(TimeUnit.SECOND.unit(timeOutConnect));
            httpConfig.setRequestTimeout(TimeUnit.SECOND.unit(timeOutRequest));
        }
        return httpConfig;
    }

}
