package com.valvotra.esign.sdk.tech.bean.result;

/**
 * Stream-mode PDF signing result: the signed PDF bytes.
 */
public class SignFileStreamResult extends Result {

    private byte[] stream;

    public byte[] getStream() {
        return stream;
    }

    public void setStream(byte[] stream) {
        this.stream = stream;
    }
}
