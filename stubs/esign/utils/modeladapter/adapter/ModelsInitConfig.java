// Stand-in for the esign.utils library, which can't be had: refresh settings.
package esign.utils.modeladapter.adapter;

import esign.utils.httpclient.Credentials;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;

/**
 * Settings of a models refresh; built by ModelsInitConfigBuilder.
 */
public class ModelsInitConfig {

    private final Credentials credentials;
    private final String url;
    private final HttpConfig httpConfig;
    private final ModelsInitializing initializing;
    private final ModelsSecurity security;

    ModelsInitConfig(Credentials credentials, String url, HttpConfig httpConfig,
                     ModelsInitializing initializing, ModelsSecurity security) {
        this.credentials = credentials;
        this.url = url;
        this.httpConfig = httpConfig;
        this.initializing = initializing;
        this.security = security;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public String getUrl() {
        return url;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public ModelsInitializing getInitializing() {
        return initializing;
    }

    public ModelsSecurity getSecurity() {
        return security;
    }
}
