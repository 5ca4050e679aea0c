package com.valvotra.tech.sdk.constants;

/**
 * Protocol used to reach the server.
 */
public enum HttpType {

    HTTP("HTTP"), HTTPS("HTTPS");

    private final String type;

    HttpType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
