// Stand-in for the esign.utils library, which can't be had: HTTP settings.
package esign.utils.httpclient;

/**
 * HTTP settings of a request: proxy, retries, timeouts (ms), extra headers and credentials.
 */
public class HttpConfig {

    private String proxyHost;
    private int proxyPort;
    private String httpType;
    private int retry;
    private RequestHeaders headers;
    private int connectTimeout;
    private int requestTimeout;
    private Credentials credentials;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyIp(String proxyIp) {
        this.proxyHost = proxyIp;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getHttpType() {
        return httpType;
    }

    public void setHttpType(String httpType) {
        this.httpType = httpType;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public RequestHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(RequestHeaders headers) {
        this.headers = headers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
}
