/*
 * Plain mutable holder for how requests reach the server: setters store their arguments without
 * checks, and only httpType and the two timeouts start with values, so proxy and retry read as
 * null until set.
 */
package com.valvotra.tech.sdk.bean;

import com.valvotra.tech.sdk.constants.HttpType;

/**
 * Proxy, HTTP type, retry count and timeouts (in seconds) for requests to the server.
 */
public class HttpConnectionConfig {

    private String proxyIp;
    private Integer proxyPort;
    /**
     * Stored as the enum's string, "HTTPS" by default; TestPdfs.configure replaces it with
     * HttpType.HTTP.type(), which is "HTTP".
     */
    private String httpType = HttpType.HTTPS.type();
    /**
     * Boxed, so it stays null until setRetry is called, unlike the int timeouts.
     */
    private Integer retry;
    /**
     * Both timeouts are primitive ints starting at 10 and 30, so they can never read as null.
     */
    private int timeoutConnect = 10;
    private int timeoutRequest = 30;

    public String getProxyIp() {
        return proxyIp;
    }

    public void setProxyIp(String proxyIp) {
        this.proxyIp = proxyIp;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getHttpType() {
        return httpType;
    }

    public void setHttpType(String httpType) {
        this.httpType = httpType;
    }

    public Integer getRetry() {
        return retry;
    }

    public void setRetry(Integer retry) {
        this.retry = retry;
    }

    public int getTimeoutConnect() {
        return timeoutConnect;
    }

    public void setTimeoutConnect(int timeoutConnect) {
        this.timeoutConnect = timeoutConnect;
    }

    public int getTimeoutRequest() {
        return timeoutRequest;
    }

    public void setTimeoutRequest(int timeoutRequest) {
        this.timeoutRequest = timeoutRequest;
    }
}
