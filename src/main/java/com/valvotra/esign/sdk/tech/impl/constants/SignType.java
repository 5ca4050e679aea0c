package com.valvotra.esign.sdk.tech.impl.constants;

/**
 * How a PDF signature is placed: at a page position (Single) or at a keyword (Key).
 */
public enum SignType {

    Single(1), Key(2);

    private final int val;

    SignType(int val) {
        this.val = val;
    }

    public int val() {
        return val;
    }
}
