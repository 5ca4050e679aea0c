package com.valvotra.esign.sdk.tech.bean.result;

/**
 * Signing result for a SignPDFDocBean: the signed PDF bytes.
 */
public class FileDigestSignResult extends Result {

    private byte[] stream;

    public byte[] getStream() {
        return stream;
    }

    public void setStream(byte[] stream) {
        this.stream = stream;
    }
}
