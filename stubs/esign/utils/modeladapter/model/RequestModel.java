// Stand-in for the esign.utils library, which can't be had: base of request models.
package esign.utils.modeladapter.model;

import com.google.gson.Gson;

/**
 * Base of request models: the url is where the model is posted; the other fields form the JSON body.
 */
public class RequestModel {

    private transient String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gson JSON of the model's non-transient fields, nulls left out.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
