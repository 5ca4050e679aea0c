// Stand-in for the esign.utils library, which can't be had: a TSA server entry.
package esign.utils.modeladapter.impl.rpc.bean;

/**
 * A TSA server: the CA common name it serves and its url.
 */
public class TsaServerInfo {

    private String issuer;
    private String url;

    public String getIssuer() {
        return issuer;
    }

    public String getUrl() {
        return url;
    }
}
