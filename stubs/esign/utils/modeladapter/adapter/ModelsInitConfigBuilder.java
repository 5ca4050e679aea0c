// Stand-in for the esign.utils library, which can't be had: refresh settings builder.
package esign.utils.modeladapter.adapter;

import esign.utils.httpclient.Credentials;
import esign.utils.httpclient.HttpConfig;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;

/**
 * Builds a ModelsInitConfig.
 */
public class ModelsInitConfigBuilder {

    private final Credentials credentials;
    private final String url;
    private final HttpConfig httpConfig;
    private ModelsInitializing initializing;
    private ModelsSecurity security;

    public ModelsInitConfigBuilder(Credentials credentials, String url, HttpConfig httpConfig) {
        this.credentials = credentials;
        this.url = url;
        this.httpConfig = httpConfig;
    }

    public ModelsInitConfigBuilder withInitializing(ModelsInitializing initializing) {
        this.initializing = initializing;
        return this;
    }

    public ModelsInitConfigBuilder withSecurity(ModelsSecurity security) {
        this.security = security;
        return this;
    }

    public ModelsInitConfig build() {
        return new ModelsInitConfig(credentials, url, httpConfig, initializing, security);
    }
}
