// Stand-in for the esign.utils library, which can't be had: refreshes model urls.
package esign.utils.modeladapter.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import esign.utils.exception.SdkException;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.HttpRequester;
import esign.utils.httpclient.Method;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;
import esign.utils.modeladapter.impl.rpc.bean.ModelsResponse;
import esign.utils.modeladapter.model.ModelDefinition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the model urls from the models service and sets them on the model enum.
 */
public enum ModelsInitializer {
    INSTANCE;

    private static final Logger LOG = LoggerFactory.getLogger(ModelsInitializer.class);

    /**
     * Posts {"projectId"} to the config's url (scheme set by the security) and sets each enum
     * constant's url from the answer's models by constant name (null when missing).
     *
     * @throws SdkException on a failed request or a non-zero errCode in the answer
     */
    public <T extends Enum<T> & ModelDefinition> void refresh(Class<T> modelsClass, ModelsInitConfig config)
            throws SdkException {
        HttpConfig http = config.getHttpConfig();
        http.setCredentials(config.getCredentials());
        String url = config.getUrl();
        if (config.getSecurity() != null) {
            String scheme = config.getSecurity() == ModelsSecurity.HTTP ? "http://" : "https://";
            url = scheme + url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
        }
        JsonObject body = new JsonObject();
        body.addProperty("projectId", config.getCredentials().getProjectId());
        LOG.debug("refresh models from {}", url);

        JsonObject json = HttpRequester.sendJson(Method.Post, url, body.toString(), http);
        ModelsResponse response = new Gson().fromJson(json, ModelsResponse.class);
        if (response.getErrCode() != 0) {
            throw new SdkException(response.getErrCode(), response.getMsg());
        }
        for (T model : modelsClass.getEnumConstants()) {
            model.setUrl(response.getModels() == null ? null : response.getModels().get(model.name()));
        }
        if (config.getInitializing() != null) {
            config.getInitializing().onInitialized(response);
        }
    }
}
